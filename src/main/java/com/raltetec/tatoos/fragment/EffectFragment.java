package com.raltetec.tatoos.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltetec.piercing.photo.editor.R;
import com.raltetec.tatoos.BlendEditorActivity;

import java.io.IOException;

/**
 * The stickers of one category, read from the assets' tatoos/&lt;category&gt;/ folder. A tap adds the
 * sticker to the editor.
 */
public class EffectFragment extends Fragment {

    private String category;
    /**
     * Starts empty, so the adapter reports no items if listing the folder fails.
     */
    private String[] stickers = new String[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effect, container, false);
        category = getArguments().getString("category");
        try {
            stickers = getActivity().getAssets().list("tatoos/" + category);
        } catch (IOException e) {
            e.printStackTrace();
        }

        GridView grid = (GridView) view.findViewById(R.id.gridStickers);
        grid.setAdapter(new StickerGridAdapter());
        // The tapped position indexes the same array the adapter draws from, so the path built
        // here matches the thumbnail that was tapped. The cast requires the host to be the blend
        // editor.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                ((BlendEditorActivity) getActivity()).addStickerFromAsset(
                        "tatoos/" + category + "/" + stickers[position], stickers[position]);
            }
        });
        return view;
    }

    private class StickerGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickers.length;
        }

        @Override
        public Object getItem(int i) {
            return stickers[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.displayview, parent, false);
            // Glide ties the load to this fragment's lifecycle and replaces any earlier request on
            // a reused cell's image view.
            Glide.with(EffectFragment.this)
                    .load("file:///android_asset/tatoos/" + category + "/" + stickers[i])
                    .into((ImageView) view.findViewById(R.id.img_display));
            return view;
        }
    }
}
