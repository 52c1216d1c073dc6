/*
 * Dialog fragment that starts a camera, gallery or multi-select activity and forwards the chosen
 * image to a listener. Each button leads to startForResult, which hides the dialog and launches
 * the activity. onActivityResult resolves a path or a list, decodes a reduced bitmap for a single
 * image, calls the listener and dismisses. mCurrentPhotoPath and mWaitingResult go into the
 * instance state because the activity may be recreated while another app is in front.
 */
package com.app.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;
import com.app.constants.KeyConstants;
import com.app.util.file.FileUtils;
import com.app.util.image.ImageUtil;
import com.norroza.imageloader.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 插入图片对话框：拍照或从本地选择图片。
 * 最多选1张时用系统相册选取，否则打开ImageSelectorActivity多选。
 * 等待结果期间对话框只隐藏，收到结果后才关闭，结果才能回到本Fragment。
 */
public class InsertPictureDialog extends DialogFragment implements View.OnClickListener {
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_SELECTOR = 3;

    /**
     * The listener is not kept in instance state; after recreation it stays null until set again,
     * and results arriving before then are dropped.
     */
    private InsertionPictureOnFinishListener mListener;
    /**
     * Set before the camera starts; a camera result reads its path from here, not from the result
     * Intent.
     */
    private String mCurrentPhotoPath;
    private boolean mWaitingResult;

    public static InsertPictureDialog newInstance(int maxCount) {
        InsertPictureDialog dialog = new InsertPictureDialog();
        Bundle args = new Bundle();
        // maxCount chooses the gallery path in onClick, and it defaults to 1 when the argument is
        // missing.
        args.putInt(KeyConstants.KEY_SELECTMAXNUM, maxCount);
        dialog.setArguments(args);
        return dialog;
    }

    public void setInsertionPictureOnFinishListener(InsertionPictureOnFinishListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(KeyConstants.KEY_CURRENTPHOTOPATH);
            mWaitingResult = savedInstanceState.getBoolean("waitingResult");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.insert_picture_dialog_layout, container, false);
        v.findViewById(R.id.take_picture).setOnClickListener(this);
        v.findViewById(R.id.local_picture).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWaitingResult) {
            // After recreation the fragment would show its dialog again, so the dialog is hidden
            // while still waiting for a result.
            getDialog().hide();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KeyConstants.KEY_CURRENTPHOTOPATH, mCurrentPhotoPath);
        outState.putBoolean("waitingResult", mWaitingResult);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_picture) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With no camera app, a toast is shown, the dialog stays visible and no file is
            // created.
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                Toast.makeText(getActivity(), getString(R.string.str_dont_have_camera_app), Toast.LENGTH_SHORT).show();
                return;
            }
            File dir = FileUtils.getDiskCacheDir(getActivity());
            dir.mkdirs();
            // Named by the current time in ms, so each capture gets its own file in the cache
            // directory.
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            mCurrentPhotoPath = file.getAbsolutePath();
            // EXTRA_OUTPUT makes the camera write the full-size photo to this file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startForResult(intent, REQUEST_CAMERA);
        } else if (id == R.id.local_picture) {
            int maxCount = getArguments().getInt(KeyConstants.KEY_SELECTMAXNUM, 1);
            // Only counts above 1 use the in-app selector; 1 or less uses the system picker, which
            // returns a single Uri.
            if (maxCount > 1) {
                Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                intent.putExtra(KeyConstants.KEY_SELECTMAXNUM, maxCount);
                startForResult(intent, REQUEST_SELECTOR);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                    Toast.makeText(getActivity(), getString(R.string.str_cant_insert_album), Toast.LENGTH_SHORT).show();
                    return;
                }
                startForResult(intent, REQUEST_PICK);
            }
        } else {
            dismiss();
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        mWaitingResult = true;
        getDialog().hide();
        // Calling the fragment's own startActivityForResult routes the result to this fragment's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, cancellation included.
        mWaitingResult = false;
        if (resultCode == Activity.RESULT_OK && mListener != null) {
            if (requestCode == REQUEST_SELECTOR) {
                if (data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra(KeyConstants.KEY_LISTIMAGE);
                    // A missing or empty list is ignored, and the dialog still closes.
                    if (list != null && list.size() > 0) {
                        mListener.onAddImageFinish(list);
                    }
                }
            } else {
                // Camera results use the saved path; gallery results resolve the returned Uri.
                String path = requestCode == REQUEST_CAMERA ? mCurrentPhotoPath : getPath(data);
                if (path != null && new File(path).exists()) {
                    // No callback is made unless the file exists and decodes to a non-null bitmap.
                    Bitmap bitmap = ImageUtil.getSmallBitmap(path);
                    if (bitmap != null) {
                        mListener.onAddImageFinish(path, bitmap);
                    }
                }
            }
        }
        dismiss();
    }

    /**
     * 相册返回的Uri转为文件路径
     */
    private String getPath(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // file: Uris already carry the path; any other Uri is resolved through the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor yields null, and the cursor is closed in every case.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public interface InsertionPictureOnFinishListener {
        /**
         * 拍照或单选一张图片
         */
        void onAddImageFinish(String imagePath, Bitmap bitmap);

        /**
         * 多选图片
         */
        void onAddImageFinish(ArrayList<String> imagePaths);
    }
}
