package com.pelrarel.kangaroo.nearby;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrarel.colorpicker.BitmapUtils;
import com.pelrarel.kangaroo.R;

/**
 * Shows the term a guest received, either as text or as a Base64 JPEG decoded into an image. The
 * instance is retained, so the term survives rotation, and showTerm shows a different term in it.
 */
public class GuestFragment extends Fragment {

    private String term = "";
    private boolean isImage = false;

    public static GuestFragment newInstance(String term, boolean isImage) {
        GuestFragment fragment = new GuestFragment();
        Bundle args = new Bundle();
        args.putString("arg_term", term);
        args.putBoolean("arg_image", isImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. A missing key leaves the default: an empty term shown
        // as text.
        if(getArguments().containsKey("arg_term")) {
            term = getArguments().getString("arg_term");
        }
        if(getArguments().containsKey("arg_image")) {
            isImage = getArguments().getBoolean("arg_image");
        }
        setRetainInstance(true);
    }

    /**
     * Stores the term, then detaches and attaches this fragment, so that onCreateView draws it.
     */
    public void showTerm(String term, boolean isImage) {
        this.term = term;
        this.isImage = isImage;
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ScrollView view = (ScrollView)
                inflater.inflate(R.layout.study_nearby_guest_fragment, null);

        TextView textView = (TextView) view.findViewById(R.id.nearby_guest_term);

        ImageView imageView = (ImageView) view.findViewById(R.id.nearby_guest_term_image);

        // In image mode, term holds Base64 data, so it is decoded rather than shown.
        if(isImage) {
            textView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(term);
            imageView.setImageBitmap(bitmap);
        } else {
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            textView.setText(term);
        }

        textView.setText(term);
        return view;
    }
}
