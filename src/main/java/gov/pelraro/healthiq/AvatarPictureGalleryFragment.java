package gov.pelraro.healthiq;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * One page of the avatar gallery in ProfilePictureActivity. A tap on an avatar hands the
 * avatar's drawable name, e.g. "btn_profile_avatar_orange", to the activity's setSelectedImage.
 */
public class AvatarPictureGalleryFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    /**
     * The avatars of page "0" and of page "1".
     */
    private static final int[] FIRST_PAGE_AVATARS = {
            R.drawable.btn_profile_avatar_orange,
            R.drawable.btn_profile_avatar_pink,
            R.drawable.btn_profile_avatar_yellow,
            R.drawable.btn_profile_avatar_green,
            R.drawable.btn_profile_avatar_brown,
            R.drawable.btn_profile_avatar_blue
    };
    private static final int[] SECOND_PAGE_AVATARS = {
            R.drawable.btn_profile_avatar_purple,
            R.drawable.btn_profile_avatar_red,
            R.drawable.btn_profile_avatar_fushia,
            R.drawable.btn_profile_avatar_peach,
            R.drawable.btn_profile_avatar_ferngreen
    };

    private String page;
    private OnFragmentInteractionListener mListener;

    public AvatarPictureGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * @param page "0" for the first page of avatars, "1" for the second.
     * @return A new instance of fragment AvatarPictureGalleryFragment.
     */
    public static AvatarPictureGalleryFragment newInstance(String page) {
        AvatarPictureGalleryFragment fragment = new AvatarPictureGalleryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getString(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_avatar_picture_gallery, container, false);
        ViewGroup avatarGallery = (ViewGroup) view.findViewById(R.id.avatarGallery);

        int[] avatars = "1".equals(page) ? SECOND_PAGE_AVATARS : FIRST_PAGE_AVATARS;
        for (int avatar : avatars) {
            ImageView avatarImage = new ImageView(getActivity());
            avatarImage.setImageResource(avatar);
            // The tag is the drawable's name, the value the activity stores for the choice.
            avatarImage.setTag(getResources().getResourceEntryName(avatar));
            avatarImage.setOnClickListener(new AvatarClickListener());
            avatarGallery.addView(avatarImage);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private class AvatarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.setSelectedImage((String) v.getTag());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void setSelectedImage(String tag);
    }
}
