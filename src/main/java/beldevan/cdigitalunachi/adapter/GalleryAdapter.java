/*
 * Binds a list of string maps to RecyclerView rows. Each row shows an image that Glide loads from
 * the map's "url" value and a title from its "title" value. Tapping the image opens a YouTube
 * watch URL built from the row's "id" value, using an ACTION_VIEW intent started from the stored
 * context. The constructor keeps the caller's list by reference, so changes to it appear once the
 * caller notifies the adapter. Every row uses one layout, and MyItemHolder caches its two views.
 */
package beldevan.cdigitalunachi.adapter;

import beldevan.cdigitalunachi.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * The constructor argument replaces this list, and it must not be null because getItemCount
     * reads its size.
     */
    List<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
    Context context;
    Activity mActivity = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_video_youtube, parent, false);
        return new MyItemHolder(view);
    }

    public GalleryAdapter(Context context, List<HashMap<String, String>> data, Activity activity){
        this.context = context;
        this.data = data;
        this.mActivity = activity;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RequestBuilder<Drawable> builder = Glide.with(context).load(data.get(position).get("url"));
        builder.into(((MyItemHolder)holder).imgVideoYoutube);
        ((MyItemHolder)holder).txtTitleVideo.setText(data.get(position).get("title"));

        ((MyItemHolder)holder).imgVideoYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v="+data.get(position).get("id")));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyItemHolder extends RecyclerView.ViewHolder
    {
        ImageView imgVideoYoutube ;
        TextView txtTitleVideo;

        public MyItemHolder(View itemView) {
            super(itemView);
            // Both ids must exist in lyt_video_youtube, the layout inflated in onCreateViewHolder;
            // otherwise these fields stay null and binding fails.
            imgVideoYoutube = (ImageView) itemView.findViewById(R.id.imgVideoYoutube);
            txtTitleVideo = (TextView) itemView.findViewById(R.id.txtTitleVideo);
        }
    }
}
