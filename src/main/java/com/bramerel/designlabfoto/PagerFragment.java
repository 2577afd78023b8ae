/*
 * A pager page showing one image that Glide loads from a link. setLink must be called before the
 * view is created, because onCreateView reads link only once.
 */
package com.bramerel.designlabfoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class PagerFragment extends Fragment {
    private View view;
    private ImageView imShowMore;
    private String link;

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pager, container, false);
        imShowMore = view.findViewById(R.id.imShowMore);
        // Setting a new link after this point does not reload the image.
        Glide.with(getActivity()).load(link).into(imShowMore);
        return view;
    }
}
