/*
 * Demo screen with three buttons, each opening the reader activity on a fixed sample file on
 * external storage. One shared click handler maps the pressed button to a file path and a type
 * string and passes both as intent extras.
 */
package com.telnorel.zhg.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telnorel.zhg.reader.R;
import com.telnorel.zhg.reader.activity.ReadMainActivity;

/**
 * 测试阅读，demo
 */
public class TestFragment extends Fragment {

    Button txtButton;
    Button pdfButton;
    Button epubButton;

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mall1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtButton = (Button) view.findViewById(R.id.bt_txt);
        pdfButton = (Button) view.findViewById(R.id.bt_pdf);
        epubButton = (Button) view.findViewById(R.id.bt_epub);

        // One listener instance serves all three buttons and tells them apart by view id.
        MyOnClick onClick = new MyOnClick();
        txtButton.setOnClickListener(onClick);
        pdfButton.setOnClickListener(onClick);
        epubButton.setOnClickListener(onClick);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    class MyOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String type = null;
            String path;
            // Each case pairs a path under the YoZone folder with its type name; for example the
            // PDF button sends the external storage root plus /YoZone/sample.pdf with type "pdf".
            switch (v.getId()) {
                case R.id.bt_txt:
                    path = Environment.getExternalStorageDirectory() + "/YoZone/abc.txt";
                    type = "txt";
                    break;
                case R.id.bt_pdf:
                    path = Environment.getExternalStorageDirectory() + "/YoZone/sample.pdf";
                    type = "pdf";
                    break;
                case R.id.bt_epub:
                    path = Environment.getExternalStorageDirectory() + "/YoZone/藏地密码.epub";
                    type = "epub";
                    break;
                // Any other id leaves both path and type null, and the reader activity is still
                // started with those null extras.
                default:
                    path = null;
                    break;
            }
            Intent intent = new Intent(activity, ReadMainActivity.class);
            // The reader activity receives the extras under the keys filepath and type.
            intent.putExtra("filepath", path);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
}
