/*
 * Lets the user pick a profile picture from the avatar gallery pages, preview it, and then save or
 * discard the choice. The chosen avatar's tag is kept under USER_SELECTED_AVATAR in a private
 * shared-preferences file. onCreate previews the stored tag, or the orange avatar when none is
 * stored. setSelectedImage updates the preview and the pending selectedTag; Save writes that tag
 * to preferences and closes the activity, and Cancel re-reads the stored tag to restore its
 * preview. A two-page ViewPager holds the gallery fragments, and a page listener keeps the two
 * indicator dots in step with the visible page.
 */
package gov.pelraro.healthiq;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.adobe.mobile.Config;
import com.google.android.gms.common.images.ImageManager;

public class ProfilePictureActivity extends AppCompatActivity implements AvatarPictureGalleryFragment.OnFragmentInteractionListener {
    ImageView myProfilePicture;
    Button myProfileCancelBtn;
    Button myProfileSaveBtn;
    FragmentPagerAdapter adapterViewPager;
    View firstPageIndicator;
    View secondPageIndicator;
    /**
     * Tag of the avatar currently previewed; it reaches preferences only when Save is pressed.
     */
    String selectedTag;
    /**
     * Opened in onCreate before the first setSelectedImage call, which reads the Google photo URL
     * from it.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_picture);

        //shared preference to remember selected avatar
        prefs = getSharedPreferences("USER_PREFERENCES_FILE", MODE_PRIVATE);

        myProfilePicture = (ImageView)findViewById(R.id.myProfilePicture);
        myProfileCancelBtn = (Button)findViewById(R.id.myProfileCancelBtn);
        myProfileSaveBtn = (Button)findViewById(R.id.myProfileSaveBtn);

        myProfileCancelBtn.setOnClickListener(new ProfileButtonListener());
        myProfileSaveBtn.setOnClickListener(new ProfileButtonListener());

        //setting profile image
        String selectedAvatar = prefs.getString("USER_SELECTED_AVATAR", "");
        //when user had not selected avatar as profile pic, set by default avatar
        if(selectedAvatar == null || selectedAvatar.isEmpty())
            selectedAvatar = "btn_profile_avatar_orange";

        // Must run after prefs and myProfilePicture are assigned, since setSelectedImage uses
        // both.
        setSelectedImage(selectedAvatar);

        firstPageIndicator = findViewById(R.id.firstPageIndicator);
        secondPageIndicator = findViewById(R.id.secondPageIndicator);

        ViewPager avatarsViewPager = (ViewPager) findViewById(R.id.pager);
        // onPageSelected runs only on a page change, so the look of the dots before the first
        // swipe comes from the layout.
        avatarsViewPager.setOnPageChangeListener(new ChangeAvatarsGalleryPageListener());

        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        avatarsViewPager.setAdapter(adapterViewPager);

    }

    /**
     * Lifecycle collection starts on each resume and is paused in onPause, so the two calls
     * bracket the time this activity is in the foreground.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Collect lifecycle data
        Config.collectLifecycleData(this);
    }

    // The following method must be called in the onPause method of your foreground activity
    @Override
    public void onPause()
    {
        super.onPause();
        // Pause the collection of lifecycle data
        Config.pauseCollectingLifecycleData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_profile_picture, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by the implemented gallery listener interface; any URI passed here is ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * An unrecognised tag still becomes selectedTag but leaves the preview unchanged, so Save
     * would store it as given.
     */
    @Override
    public void setSelectedImage(String tag){
        selectedTag = tag;
        // The Google photo URL comes from the ProfileImageGooglePlus preference. ImageManager
        // loads it into the view in the background, and the view is then resized to the orange
        // avatar's bitmap so the photo takes the same space as the built-in avatars.
        if("GOOGLE_PROFILE_PIC".equals(tag)){
            String photoUrl = prefs.getString("ProfileImageGooglePlus", "");
            Uri uri = Uri.parse(photoUrl);

            // Load the image using ImageManager
            ImageManager.create(this).loadImage(myProfilePicture, uri);

            //use the size of the default avatar for the personal profile pic
            BitmapDrawable d = (BitmapDrawable)getResources().getDrawable(R.drawable.btn_profile_avatar_orange);
            // The pixel size of the orange avatar bitmap becomes the ImageView size; a 120 by 120
            // bitmap, for example, gives a 120 by 120 view. The cast above requires that resource
            // to be a bitmap drawable.
            int imageHeight = d.getBitmap().getHeight();
            int imageWidth = d.getBitmap().getWidth();
            // set width and height of the ImageView
            myProfilePicture.getLayoutParams().width = imageWidth;
            myProfilePicture.getLayoutParams().height = imageHeight;
        }else if("btn_profile_avatar_orange".equals(tag)){
            // Each built-in tag is the name of the drawable it shows.
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_orange);
        }else if("btn_profile_avatar_pink".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_pink);
        }else if("btn_profile_avatar_yellow".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_yellow);
        }else if("btn_profile_avatar_green".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_green);
        }else if("btn_profile_avatar_brown".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_brown);
        }else if("btn_profile_avatar_blue".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_blue);
        }else if("btn_profile_avatar_purple".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_purple);
        }else if("btn_profile_avatar_red".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_red);
        }else if("btn_profile_avatar_fushia".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_fushia);
        }else if("btn_profile_avatar_peach".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_peach);
        }else if("btn_profile_avatar_ferngreen".equals(tag)){
            myProfilePicture.setImageResource(R.drawable.btn_profile_avatar_ferngreen);
        }
    }

    private void displayMyProfilePic(){
    }

    //fragment pager adapter
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at two pages, matching the two indicator dots that
         * ChangeAvatarsGalleryPageListener switches.
         */
        private static int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Each page's fragment receives its index as a string, "0" or "1".
            return AvatarPictureGalleryFragment.newInstance(Integer.toString(position));
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // The titles are "Page 0" and "Page 1".
            return "Page " + position;
        }
    }


    //Change Avatar Gallery page listener, used to change page indicator
    class ChangeAvatarsGalleryPageListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 leave the dots untouched; with two pages none occur.
            switch(position){
                case 0: firstPageIndicator.setBackgroundResource(R.drawable.circle_shape_selected);
                    secondPageIndicator.setBackgroundResource(R.drawable.circle_shape);
                    break;
                case 1: firstPageIndicator.setBackgroundResource(R.drawable.circle_shape);
                    secondPageIndicator.setBackgroundResource(R.drawable.circle_shape_selected);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    private class ProfileButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                // Cancel reverts the preview and selectedTag to the stored avatar, falling back to
                // orange, but leaves the activity open.
                case R.id.myProfileCancelBtn:
                    //switch to previous selected avatar
                    String previousSelectedAvatar = prefs.getString("USER_SELECTED_AVATAR", "");
                    if(previousSelectedAvatar == null || previousSelectedAvatar.isEmpty())
                        previousSelectedAvatar = "btn_profile_avatar_orange";

                    setSelectedImage(previousSelectedAvatar);
                    break;
                case R.id.myProfileSaveBtn:
                    // commit writes synchronously before finish closes the activity. selectedTag
                    // is never null here because onCreate always calls setSelectedImage, and no
                    // break is needed since this is the last case.
                    prefs.edit().putString("USER_SELECTED_AVATAR",selectedTag).commit();
                    finish();
            }
        }
    }


}
