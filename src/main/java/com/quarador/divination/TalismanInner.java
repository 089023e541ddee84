/*
 * Shows one of four talisman images chosen by a tag from 1 to 4 and lets the user save or share
 * it. newInstance puts the tag in the arguments, and init sets the background and wires the two
 * buttons, each of which decodes the res_0n image that matches the tag. Saving runs on a worker
 * thread and writes a PNG under DCIM/Camera. It then reports back on the UI thread and leaves this
 * screen when the user confirms. Sharing inserts the image into the media store and opens a share
 * chooser; shareTag carries the fact that a share started over to onResume.
 */
package com.quarador.divination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class TalismanInner extends Fragment {

    View innerView;
    ImageButton save;
    ImageButton share;
    LinearLayout bg;
    /**
     * Set when the share chooser opens and cleared on the next onResume, so the thank-you toast
     * shows only once.
     */
    boolean shareTag = false;

    /**
     * Holds the instance made by the latest newInstance call; each call replaces it.
     */
    static TalismanInner fragment = null;


    /**
     * Storing the tag in the arguments lets it survive when the framework recreates the fragment
     * with the empty constructor.
     */
    public static TalismanInner newInstance(int tag) {
        fragment = new TalismanInner();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    public TalismanInner() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.talisman_inner, container, false);
        save = (ImageButton) innerView.findViewById(R.id.talisman_save);
        share = (ImageButton) innerView.findViewById(R.id.talisman_share);
        bg = (LinearLayout) innerView.findViewById(R.id.talisman_bg);

        init();
        return innerView;
    }

    public void init() {

        // Tag 1 and any other value keep the background set in the layout; only tags 2 to 4
        // replace it.
        switch (getArguments().getInt("tag")) {
            case 2:
                bg.setBackgroundResource(R.drawable.bg_talisman_5);
                break;

            case 3:
                bg.setBackgroundResource(R.drawable.bg_talisman_6);
                break;

            case 4:
                bg.setBackgroundResource(R.drawable.bg_talisman_7);
                break;

        }

        save.setOnClickListener(new View.OnClickListener() {
            // 存檔
            @Override
            public void onClick(View v) {
                // Indeterminate and shown before the worker starts; it is dismissed from the
                // UI-thread runnable after the write.
                final ProgressDialog progressDialog = ProgressDialog.show(innerView.getContext(),
                        "", "存檔中, 請稍等...", true);
                // Decoding and writing the bitmap happen off the main thread, so the UI keeps
                // responding while the dialog shows.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Bitmap bm = null;
                        // Tag n selects res_0n; a tag outside 1 to 4 leaves bm null and nothing is
                        // written.
                        switch (getArguments().getInt("tag")) {
                            case 1:
                                bm = BitmapFactory.decodeResource(getResources(), R.drawable.res_01);
                                break;

                            case 2:
                                bm = BitmapFactory.decodeResource(getResources(), R.drawable.res_02);
                                break;
                            case 3:
                                bm = BitmapFactory.decodeResource(getResources(), R.drawable.res_03);
                                break;
                            case 4:
                                bm = BitmapFactory.decodeResource(getResources(), R.drawable.res_04);
                                break;
                        }
                        if (bm != null) {
                            final String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                            // The current time in milliseconds since the epoch becomes the file
                            // name, so each save gets a new file unless two happen in the same
                            // millisecond.
                            final String FILE_NAME = String.valueOf(new Date().getTime());
                            boolean success = true;
                            File photoDirectory = new File(extStorageDirectory + "/DCIM/Camera");
                            // success stays true when the folder already exists. mkdirs makes
                            // DCIM too when it is missing.
                            if (!photoDirectory.exists())
                                success = photoDirectory.mkdirs();
                            if (success) {
                                File file = new File(extStorageDirectory + "/DCIM/Camera", FILE_NAME
                                        + ".png");
                                try {
                                    FileOutputStream outStream = new FileOutputStream(file);
                                    // PNG is lossless, so the quality argument 100 has no effect
                                    // on the output.
                                    bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                    outStream.flush();
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                                // Copied into a final local so the anonymous UI-thread runnable
                                // can read it.
                                final boolean saved = success;
                                // Relies on the view's context being the hosting Activity; the
                                // dialog must be built on the UI thread, hence runOnUiThread.
                                Activity act = (Activity)innerView.getContext();
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(innerView.getContext());
                                        builder.setMessage(saved ? "存檔完成!" : "存檔失敗!");
                                        builder.setTitle("提示");
                                        builder.setPositiveButton("確認",
                                                new DialogInterface.OnClickListener() {
                                                    // On confirm, the media scanner is asked to index
                                                    // the new file by its file URI so galleries list it;
                                                    // then the dialog closes and this screen is popped.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // 重新整理圖片資料夾
                                                        innerView.getContext().sendBroadcast(
                                                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                                                        .parse("file://" + extStorageDirectory + "/DCIM/Camera/" + FILE_NAME
                                                                                + ".png")));
                                                        dialog.dismiss();
                                                        // TalismanMenu shows this fragment with
                                                        // addToBackStack, so popping returns to the talisman
                                                        // menu.
                                                        getFragmentManager().popBackStack();
                                                    }
                                                });
                                        builder.create().show();
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            // 分享
            @Override
            public void onClick(View v) {
                // Decoded here on the UI thread, unlike the save path; tag n again maps to res_0n.
                Bitmap bm = null;
                switch (getArguments().getInt("tag")) {
                    case 1:
                        bm = BitmapFactory.decodeResource(
                                getResources(), R.drawable.res_01);
                        break;

                    case 2:
                        bm = BitmapFactory.decodeResource(
                                getResources(), R.drawable.res_02);
                        break;
                    case 3:
                        bm = BitmapFactory.decodeResource(
                                getResources(), R.drawable.res_03);
                        break;
                    case 4:
                        bm = BitmapFactory.decodeResource(
                                getResources(), R.drawable.res_04);
                        break;
                }

                if (bm != null) {
                    // insertImage copies the bitmap into the device's image store and returns a
                    // content URI string for it. Its title is Divination_ followed by the current
                    // milliseconds, and the description is null.
                    String path = MediaStore.Images.Media.insertImage(innerView.getContext().getContentResolver(),
                            bm,
                            "Divination_" + System.currentTimeMillis(),
                            null);
                    // Null when the image store refuses the image; nothing is shared then.
                    if (path == null) return;
                    Uri imageUri = Uri.parse(path);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    // The image/png type with EXTRA_STREAM lets the chooser offer apps that accept
                    // a shared image.
                    sharingIntent.setType("image/png");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivity(Intent.createChooser(sharingIntent, "分享"));
                    // Set after startActivity, so the toast appears when the user comes back from
                    // the chooser or the chosen app and this fragment resumes.
                    shareTag = true;
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so the toast appears once per share and not on later resumes.
        if (shareTag) {
            Toast.makeText(innerView.getContext(), "謝謝您的分享!", Toast.LENGTH_LONG).show();
        }
        shareTag = false;
    }
}
