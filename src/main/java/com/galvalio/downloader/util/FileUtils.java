/*
 * Finds the download directory, derives file names, extensions, MIME types and size strings, and
 * opens or deletes files through intents and a confirmation dialog. getDownloadDir supplies the
 * directory that uniqueFileName probes for free names. getExtension underlies extensionMatches,
 * getMimeType, hasSpecialExtension and openFile. openFile chooses between an install intent with a
 * content URI for one extension and the generic view intent from createOpenIntent.
 */
package com.galvalio.downloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.galvalio.SCObj;
import com.galvalio.downloader.R;
import com.galvalio.downloader.storage.AppPrefs;
import com.galvalio.downloader.ui.components.DialogFactory;

import java.io.File;

import util.log.Logger;

public class FileUtils {

	/**
	 * From Android R onward the stored folder name is ignored and a decoded subfolder of the
	 * public Downloads directory is used; earlier versions use the stored name under the external
	 * storage root.
	 */
	public static File getDownloadDir(Context context) {
		String dirName = AppPrefs.getDownloadFolder(context);
		File dir;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), SCObj.SCDec("ScKit-20eba3f4882ecc5e5fb28ee0dcdc34eb","ScKit-a8cad52c747001ab"));
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), dirName);
		}

		// Returns null when the directory is absent and cannot be created, so callers must check
		// for null.
		if (!dir.exists() && !dir.mkdirs()) return null;

		return dir;
	}

    /**
     * A null or empty target matches only names without an extension; otherwise the match ignores
     * case, so "a.PDF" matches "pdf".
     */
    public static boolean extensionMatches(String fileName, String targetExtension) {
        String extension = getExtension(fileName);
		if (targetExtension == null || targetExtension.length() == 0)
			return extension == null || extension.length() == 0;
		else
			return targetExtension.equalsIgnoreCase(extension);
	}

	/**
	 * Returns null when the name has no extension; MimeTypeMap can also return null for extensions
	 * it does not know.
	 */
	public static String getMimeType(File file) {
		String extension = getFileExtension(file);

		if (extension == null) return null;

		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	/**
	 * Replaces every occurrence of one decoded text in the absolute path with another, for display
	 * only; the File itself is untouched.
	 */
	public static String getDisplayPath(File file) {
		return file.getAbsolutePath().replace(SCObj.SCDec("ScKit-955fef4c8041dfade0e73111f896c12f4d6178f9572a4c36da8fb9885819cd66","ScKit-cd6ab475c5fa3807"), SCObj.SCDec("ScKit-c3f922757e3c19bb5c3ab7379efffb59","ScKit-cd6ab475c5fa3807"));
	}

	public static String formatSize(long size) {
		return formatSize(size, true);
	}

	public static String formatSize(long size, boolean si) {

		String extraChar = si ? "" : SCObj.SCDec("ScKit-985ad4436c727a2c0999cd1f134d25b4","ScKit-cd6ab475c5fa3807");

		// Sizes below the unit return unscaled with a decoded suffix, so 999 with si gives "999"
		// plus that suffix.
		int unit = si ? 1000 : 1024;
		if (size < unit) return size + SCObj.SCDec("ScKit-d25e875042058825632674e75a87508b","ScKit-a8cad52c747001ab");

		// The exponent is the whole part of the log in base unit: with si, 1,500,000 gives about
		// 2.06, so exp is 2, the scaled value is 1.5 and the prefix is character 1 of the decoded
		// prefix string.
		int exp = (int) (Math.log(size) / Math.log(unit));
		String prefix = (si ? SCObj.SCDec("ScKit-51e090fdfbddd2ec1632056aacb526e8","ScKit-a8cad52c747001ab") : SCObj.SCDec("ScKit-feacb630ddb11c1c0c600ad25e44c8ee","ScKit-a8cad52c747001ab")).charAt(exp - 1) + extraChar;
		
		return String.format(SCObj.SCDec("ScKit-2556b5188f60a5025a61d98c1845a6d2","ScKit-cd6ab475c5fa3807"), size / Math.pow(unit, exp), prefix);

	}

	public static String getFileExtension(File file) {
		return getExtension(file.getName());
	}

	/**
	 * Takes the last piece after splitting on a decoded pattern; String.split drops trailing empty
	 * pieces, and a name that yields only one piece returns null.
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) return null;
		String[] parts = fileName.split(SCObj.SCDec("ScKit-68025d1838cae228629c882e3f2e9798","ScKit-cd6ab475c5fa3807"));
        return parts.length > 1 ? parts[parts.length - 1] : null;
	}

	/**
	 * Cuts at the last match of "." plus the extension, e.g. "movie.mp4" with "mp4" gives pos 5
	 * and returns "movie"; a match at position 0 or 1 leaves the name unchanged.
	 */
	public static String stripExtension(String fileName, String extension) {
		int pos = fileName.lastIndexOf("." + extension);
		return pos > 1 ? fileName.substring(0, pos) : fileName;
	}

	/**
	 * Returns the name unchanged when the download directory is unavailable; otherwise builds
	 * candidates as base name, decoded text, counter, decoded text and extension, counting from 1
	 * until one does not exist.
	 */
	public static String uniqueFileName(Context context, String fileName) {

		File dir = getDownloadDir(context);
		if (dir == null || !dir.exists()) return fileName;

		String extension = getExtension(fileName);
		File file = new File(dir, fileName);

		String baseName = stripExtension(fileName, extension);
		long i = 1;

		// Append an increasing counter until no file with that name exists
		while (i < Long.MAX_VALUE && file.exists()) {
			String beforeCounter = SCObj.SCDec("ScKit-36acdc489c157d0dd62196310032bfbf","ScKit-cd6ab475c5fa3807");
			String afterCounter = SCObj.SCDec("ScKit-0087feab5882071037e812e1e64bde50","ScKit-cd6ab475c5fa3807");
			fileName = baseName + beforeCounter + i + afterCounter + (extension != null ? extension : "");
			file = new File(dir, fileName);
			// The extension is concatenated directly here, so a name without one logs "null"; only
			// the log line is affected.
			Logger.log(SCObj.SCDec("ScKit-f4c90b93bf3c90fe13c77e6d0dbe8ca0f07ff00b8aa4d446097be47aa1567784","ScKit-cd6ab475c5fa3807") + baseName + beforeCounter + i + afterCounter + extension);
			i++;
		}

		return fileName;
	}

	/**
	 * Returns false for a null or missing file or a name without an extension, before any intent
	 * is tried.
	 */
	public static boolean openFile(Context context, File file, boolean showToast) {

		if (file == null || !file.exists()) return false; 

		String extension = getFileExtension(file);
		if (extension == null) return false;

		// This file type needs unknown sources enabled and is opened through a content URI on Android N and later
		if (extension.equalsIgnoreCase(SCObj.SCDec("ScKit-9c4b52cbf33286e55d8595f5d12dbd1d","ScKit-cd6ab475c5fa3807"))) {

			if (!FileUtils.isUnknownSourcesAllowed(context)) {
				// Picks the Amazon-specific message when ActionType reports an Amazon device.
				Toast.makeText(context, ActionType.isAmazonDevice(context) ? R.string.files_error_unknown_sources_amazon : R.string.files_error_unknown_sources, Toast.LENGTH_LONG).show();
				return false;
			}

			// Below Android N this file type falls through to the generic intent, which uses a
			// file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority comes from a string resource and has to match a FileProvider
				// declared in the manifest, or getUriForFile throws.
				Uri contentUri = FileProvider.getUriForFile(context, context.getString(R.string.fileprovider), file);
				Intent install = new Intent(SCObj.SCDec("ScKit-2683c572425ccf9bb1a1b4ecc4978a18f6a60ea8cc5353282a1c7b96b8ddb233df1f5630c5b9b3747e9d4d7db56583eb","ScKit-cd6ab475c5fa3807"));
				install.setData(contentUri);
				// Grants the receiving installer read access to the content URI.
				install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					context.startActivity(install);
					return true;
				} catch (Exception e) {
					if (showToast) Toast.makeText(context, R.string.unsupported_file_type, Toast.LENGTH_SHORT).show();
					return false;
				}
			}

		}

		try {
			// Any exception from startActivity, such as no app handling the type, returns false
			// and shows a toast only when showToast is set.
			context.startActivity(createOpenIntent(file));
			return true;
		} catch (Exception ignored) {
			if (showToast) Toast.makeText(context, R.string.unsupported_file_type, Toast.LENGTH_SHORT).show();
			return false;
		}

	}

	public static boolean openFile(Context context, File file) {
		return openFile(context, file, true);
	}

	/**
	 * Reads a decoded secure setting; a missing value counts as 0, so only a stored 1 allows.
	 */
	public static boolean isUnknownSourcesAllowed(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(), SCObj.SCDec("ScKit-f5617de0101882c8d7590d8e8d1202843fe6246f83e2f844894ad268fc4c5fa8","ScKit-cd6ab475c5fa3807"), 0) == 1;
	}

	/**
	 * NEW_TASK lets a non-Activity context start it; the MIME type may be null when the extension
	 * is unknown.
	 */
	public static Intent createOpenIntent(File file) {
		Intent intent = new Intent();
		intent.setAction(SCObj.SCDec("ScKit-2683c572425ccf9bb1a1b4ecc4978a18d7b3a7c96510f2116ef49a5452c01e0e","ScKit-cd6ab475c5fa3807"));
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static boolean hasSpecialExtension(File file)
	{
		// Compares the extension with a decoded value, ignoring case; a name without an extension
		// gives false.
		String ext = getExtension(file.getName());
		return ext != null && ext.equalsIgnoreCase(SCObj.SCDec("ScKit-b839926930dc6787e8542a57c53e3cd0","ScKit-6b7abc03e990ae09"));
	}

	/**
	 * Results of the delete step in confirmDelete, called on the UI thread from the button's click
	 * handler.
	 */
	public interface DeleteCallback {
		void onDeleted();
		void onDeleteFailed();
	}

	/**
	 * A null file shows nothing. Deletion happens only when the left button is pressed; a failure
	 * goes to the callback, or to a toast when the callback is null, and the dialog is dismissed
	 * in both cases.
	 */
	public static void confirmDelete(final File file, final Activity activity, final DeleteCallback callback) {

		if (file == null) return;

		// Create dialog
		final DialogFactory.DialogWrapper dialog = DialogFactory.createLeftButtonDialog(activity, R.string.files_dialog_delete_title, R.string.files_dialog_delete_message);
		// Replaces the message given at creation with the same resource formatted with the display
		// path.
		dialog.setMessage(String.format(activity.getString(R.string.files_dialog_delete_message), FileUtils.getDisplayPath(file)));
		dialog.setRightButtonDismiss(R.string.btn_cancel);

		dialog.setLeftButton(R.string.btn_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!file.delete()) {
					if (callback != null) callback.onDeleteFailed();
					else Toast.makeText(activity, R.string.error_file_delete_failed, Toast.LENGTH_SHORT).show();
				} else {
					if (callback != null) callback.onDeleted();
				}
				dialog.dismiss();
			}
		});

		dialog.show();
		// Gives focus to the right-hand cancel button once the dialog is showing.
		dialog.focusView(R.id.btn_dialog_right);

	}

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . f . c".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}
}
