/*
 * Feeds a RecyclerView grid with one icon per drawable id and a word label drawn over it; a tap
 * toggles that label when a click listener has been set.
 */
package tk2013.pokesupport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * The item count comes from imageArray alone, while res is read one slot ahead, so res must
     * hold at least imageArray.size() + 1 entries.
     */
    private ArrayList<Integer> imageArray;
    private String[] res;
    private OnItemClickListener onItemClickListener;

    public ImageAdapter(ArrayList<Integer> imageArray,String[] res) {
        this.imageArray = imageArray;
        this.res = res;
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        int imageResId = imageArray.get(position);
        // res[0] is never shown: for res ['', 'fire', 'water'], position 0 shows 'fire' and
        // position 1 shows 'water'.
        String text = res[position+1];
        holder.imageView.setImageResource(imageResId);
        holder.textOverlay.setText(text);
        // A recycled holder may come with its label hidden by an earlier tap.
        holder.textOverlay.setVisibility(View.VISIBLE);
        // The lambda runs the listener before toggling and does nothing at all if no listener was
        // set, so the label then stays visible.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
                boolean visible = holder.textOverlay.getVisibility() == View.VISIBLE;
                holder.textOverlay.setVisibility(visible ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageArray.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textOverlay;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            textOverlay = itemView.findViewById(R.id.textOverlay);
        }
    }

    /**
     * Callback given the adapter position of the tapped item.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
