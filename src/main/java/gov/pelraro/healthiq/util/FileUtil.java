/*
 * Static file helpers: one deletes the files directly inside an app-private directory, the other
 * reads a stream to its end as UTF-8 text.
 */
package gov.pelraro.healthiq.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
	private static final String TAG = "FileUtil";

    public static void deleteFileFromDir(String dirName, Context context) throws Exception{
        File dir = context.getDir(dirName, Context.MODE_PRIVATE);

        File[] files = dir.listFiles();
        // Subdirectories are not descended into, and a failed delete, such as on a non-empty
        // subdirectory, is ignored.
        for(File file : files){
            file.delete();
        }
    }
	
	public static String readFileAsString(final InputStream fileInputStream) throws IOException {

		InputStreamReader fileInputStreamReader = null;
		BufferedReader bufferedReader = null;

		try {
			fileInputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
			bufferedReader = new BufferedReader(fileInputStreamReader);

			final StringBuilder stringBuilder = new StringBuilder();

			String line = null;
			// readLine drops line breaks and none are added back, so "a\nb" comes back as "ab".
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}

			return stringBuilder.toString();

		} finally {
			// The caller's stream is closed here as well, on success or exception.
			if (bufferedReader != null) {
				bufferedReader.close();
			}

			if (fileInputStreamReader != null) {
				fileInputStreamReader.close();
			}
			
			if(fileInputStream != null){
				fileInputStream.close();
			}
		}
	}

}
