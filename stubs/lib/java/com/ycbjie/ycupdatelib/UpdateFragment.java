/*
 * Stand-in for YCUpdateApp's UpdateFragment (com.ycbjie.ycupdatelib, not served by the registry): a
 * dialog that shows the new version's notes, downloads the apk from the given address into the
 * app's cache (apk/NAME.apk) with its progress, then offers it to the installer through the app's
 * FileProvider (authority PACKAGE.fileprovider).
 */
package com.ycbjie.ycupdatelib;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateFragment extends DialogFragment {

    private static final String TAG = "UpdateFragment";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView progressText;
    private File apkFile;
    private boolean downloading;

    /**
     * Shows the update dialog. A forced update can't be put off: the dialog has no cancel button and
     * stays until the apk is installed.
     */
    public static void showFragment(FragmentActivity activity, boolean isForceUpdate, String apkUrl,
                                    String apkName, String desc, String packageName) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        args.putBoolean("force", isForceUpdate);
        args.putString("url", apkUrl);
        args.putString("name", apkName);
        args.putString("desc", desc);
        args.putString("package", packageName);
        fragment.setArguments(args);
        fragment.setCancelable(!isForceUpdate);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        apkFile = new File(new File(requireContext().getCacheDir(), "apk"), args.getString("name") + ".apk");

        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad / 2, pad, 0);
        TextView descText = new TextView(requireContext());
        descText.setText(args.getString("desc"));
        content.addView(descText);
        progressText = new TextView(requireContext());
        progressText.setPadding(0, pad / 2, 0, 0);
        content.addView(progressText);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle("New version")
                .setView(content)
                // Set again in onStart so that a tap doesn't close the dialog.
                .setPositiveButton("Update", null);
        if (!args.getBoolean("force")) {
            builder.setNegativeButton("Later", null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (apkFile.exists()) {
                install();
            } else if (!downloading) {
                download();
            }
        });
    }

    private void download() {
        downloading = true;
        String url = requireArguments().getString("url");
        new Thread(() -> {
            File part = new File(apkFile.getPath() + ".part");
            try {
                apkFile.getParentFile().mkdirs();
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                long total = conn.getContentLengthLong();
                long done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        long shown = done;
                        mainHandler.post(() -> showText(total > 0 ? "Downloading " + (shown * 100 / total) + "%"
                                : "Downloading " + shown / 1024 + " KB"));
                    }
                } finally {
                    conn.disconnect();
                }
                if (!part.renameTo(apkFile)) throw new IOException("cannot write " + apkFile);
                mainHandler.post(() -> {
                    downloading = false;
                    showText("Downloaded");
                    install();
                });
            } catch (IOException e) {
                e.printStackTrace();
                part.delete();
                mainHandler.post(() -> {
                    downloading = false;
                    showText("Download failed, tap Update to retry");
                });
            }
        }).start();
    }

    private void showText(String text) {
        if (progressText != null) progressText.setText(text);
    }

    /** Hands the downloaded apk to the package installer. */
    private void install() {
        if (getContext() == null) return;
        Uri uri = FileProvider.getUriForFile(requireContext(),
                requireArguments().getString("package") + ".fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
