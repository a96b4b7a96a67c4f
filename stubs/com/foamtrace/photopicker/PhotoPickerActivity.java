// Stand-in for the foamtrace photo picker: the picker screen. It lists the device's images
// (MediaStore) as file paths with check marks, up to the maximum, can take a new photo with the
// camera, and returns the chosen paths as an ArrayList<String> under EXTRA_RESULT. In single mode
// the first tap returns. Built in code, without app resources.
package com.foamtrace.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    /** The chosen paths, an ArrayList<String>. */
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_MAX_TOTAL = "max_total";
    public static final String EXTRA_SELECTED_PATHS = "default_list";

    private static final int DEFAULT_MAX_TOTAL = 9;
    private static final int REQUEST_CAMERA = 1;
    private static final String STATE_SELECTED = "selected";
    private static final String STATE_CAMERA_URI = "camera_uri";

    private boolean single;
    private int maxTotal;
    private ArrayList<String> selected = new ArrayList<String>();
    private final ArrayList<String> paths = new ArrayList<String>();
    private ListView listView;
    private TextView title;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        single = SelectModel.SINGLE.name().equals(intent.getStringExtra(EXTRA_SELECT_MODE));
        maxTotal = single ? 1 : intent.getIntExtra(EXTRA_MAX_TOTAL, DEFAULT_MAX_TOTAL);
        ArrayList<String> given = intent.getStringArrayListExtra(EXTRA_SELECTED_PATHS);
        if (savedInstanceState != null) {
            selected = savedInstanceState.getStringArrayList(STATE_SELECTED);
            cameraUri = savedInstanceState.getParcelable(STATE_CAMERA_URI);
        } else if (given != null && !single) {
            selected.addAll(given);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
            bar.addView(camera);
        }
        title = new TextView(this);
        title.setTextSize(18);
        title.setPadding(24, 0, 24, 0);
        title.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        if (!single) {
            Button confirm = new Button(this);
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(selected);
                }
            });
            bar.addView(confirm);
        }
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPathTapped(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        loadImages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_SELECTED, selected);
        outState.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    /** Lists the device's images, newest first, after chosen paths the device does not list. */
    private void loadImages() {
        paths.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
            cursor.close();
        }
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!paths.contains(selected.get(i))) {
                paths.add(0, selected.get(i));
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, paths));
        for (int i = 0; i < paths.size(); i++) {
            listView.setItemChecked(i, selected.contains(paths.get(i)));
        }
        updateTitle();
    }

    private void onPathTapped(int position) {
        String path = paths.get(position);
        if (single) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxTotal) {
            Toast.makeText(this, "最多选择" + maxTotal + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        listView.setItemChecked(position, selected.contains(path));
        updateTitle();
    }

    private void updateTitle() {
        title.setText(single ? "选择图片" : "选择图片 " + selected.size() + "/" + maxTotal);
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(result));
        setResult(RESULT_OK, data);
        finish();
    }

    /** The camera writes the photo into a new MediaStore entry, which then counts as chosen. */
    private void takePhoto() {
        if (!single && selected.size() >= maxTotal) {
            Toast.makeText(this, "最多选择" + maxTotal + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            cameraUri = null;
        }
        if (cameraUri == null) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        Uri uri = cameraUri;
        cameraUri = null;
        if (resultCode != RESULT_OK) {
            getContentResolver().delete(uri, null, null);
            return;
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        if (path == null) {
            return;
        }
        if (single) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(path);
            finishWith(one);
        } else {
            selected.add(path);
            loadImages();
        }
    }
}
