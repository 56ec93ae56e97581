/*
 * Shows a borderless dialog pinned to the top-left of the screen that lists media folders, each
 * row with a name-and-count label and a cover thumbnail, and highlights the row at selectedIndex.
 * Callers set the folders, the offset and the selection, then call show, which inflates the
 * layout, binds an adapter to the shared directories list and positions the window. A row tap goes
 * first to the caller's listener and then dismisses the dialog.
 */
package com.wellavio.android.module.chooser;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.common.utility.k;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellavio.android.module.choose.R;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.util.ArrayList;
import java.util.List;

public class DirectoryChooserDialog extends AlertDialog {

    private ListView directoryList;
    /**
     * Forwards the tap before dismissing, so the caller's listener sees the clicked position while
     * the dialog is still showing; a null callback just dismisses.
     */
    private AdapterView.OnItemClickListener internalClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickCallback != null) {
                itemClickCallback.onItemClick(parent, view, position, id);
            }
            dismiss();
        }
    };
    /**
     * Upper bound in pixels for the window height, applied after the first layout pass.
     */
    private int maxListHeight;
    private int thumbSize;
    private DirectoryAdapter directoryAdapter;
    private Context appContext;
    private AdapterView.OnItemClickListener itemClickCallback;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll
     * rather than reassigned, which keeps the adapter and the dialog looking at the same data.
     */
    private List<Pair<MediaFolder, String>> directories;
    private int yOffset;
    private int selectedIndex;

    public DirectoryChooserDialog(Context context, AdapterView.OnItemClickListener clickCallback) {
        super(context);
        appContext = context.getApplicationContext();
        itemClickCallback = clickCallback;
        directories = new ArrayList<>();
        // Edge length passed to Fresco as a square resize target for each cover.
        thumbSize = (int) k.b(appContext, 50.0F);
        // Three fifths of the value k.b returns for the context, using integer division: 1920
        // gives 5760 / 5 = 1152, and 1000 gives 3000 / 5 = 600.
        maxListHeight = (k.b(appContext) * 3) / 5;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Read by getView, so a change shows only when rows are next bound; nothing here asks the list
     * to redraw.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Content is set after super.show, and every show inflates the layout again and builds a new
     * adapter over the current directories list.
     */
    @Override
    public void show() {
        super.show();
        setContentView(R.layout.directory_choose_dialog);
        initViews();
        setupWindow();
    }

    private void initViews() {
        directoryList = (ListView) findViewById(R.id.listview);
        directoryAdapter = new DirectoryAdapter(directories);
        directoryList.setAdapter(directoryAdapter);
        directoryList.setOnItemClickListener(internalClickListener);
        // Posted so it runs after the list has been measured and after setupWindow has set
        // WRAP_CONTENT; a decor view measuring 1400 against a cap of 1152 gets height 1152, while
        // one measuring 900 keeps wrapping its content.
        directoryList.post(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                if (getWindow().getDecorView().getMeasuredHeight() > maxListHeight) {
                    layoutParams.height = maxListHeight;
                }
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Full width at x 0 with TOP and LEFT gravity puts the dialog's top edge yOffset pixels
        // below the top of the screen; zero dim and a null background leave what is behind the
        // dialog visible.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = yOffset;

        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.dimAmount = 0.0f;
        window.setAttributes(params);
        window.setBackgroundDrawable(null);
        // Touches outside the dialog's window are passed to the windows behind it instead of being
        // held by the dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Read only in setupWindow, so it must be set before show to take effect.
     */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * A null argument is ignored and leaves the current folders in place. Before show the adapter
     * is still null, so only the list is filled and initViews picks it up; after show the adapter
     * is told to redraw.
     */
    public void setDirectories(List<Pair<MediaFolder, String>> directories) {
        if (directories != null) {
            this.directories.clear();
            this.directories.addAll(directories);
            if (directoryAdapter != null) {
                directoryAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DirectoryAdapter extends BaseAdapter {
        private List<Pair<MediaFolder, String>> items;

        /**
         * Keeps the caller's list by reference, falling back to an empty list on null.
         */
        DirectoryAdapter(List<Pair<MediaFolder, String>> directories) {
            if (directories != null) {
                items = directories;
            } else {
                items = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the MediaFolder half of the pair, the same object each row is bound from.
            return items.get(position).first;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DirectoryViewHolder holder;
            // A new row is inflated only when there is no recycled view; recycled rows carry their
            // holder in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext).inflate(R.layout.item_directory, parent, false);
                holder = new DirectoryViewHolder(convertView);
                holder.nameText = (TextView) convertView.findViewById(R.id.directory_name);
                holder.thumbImage = (SimpleDraweeView) convertView.findViewById(R.id.thumb_image);
                convertView.setTag(holder);
            } else {
                holder = (DirectoryViewHolder) convertView.getTag();
            }

            holder.bind(items.get(position).first);

            // Both branches set a background, so a recycled row that was highlighted is reset to
            // white.
            if (position == selectedIndex) {
                holder.itemView.setBackgroundResource(R.color.bg_select_directory);
            } else {
                holder.itemView.setBackgroundResource(android.R.color.white);
            }

            return convertView;
        }
    }

    private class DirectoryViewHolder {
        public TextView nameText;
        public SimpleDraweeView thumbImage;
        public View itemView;

        public DirectoryViewHolder(View convertView) {
            itemView = convertView;
        }

        public void bind(MediaFolder folder) {
            String name = appContext.getResources()
                    .getString(R.string.directory_name, folder.getName(), folder.getMediaCount());
            nameText.setText(name);
            MediaModel screenshot = folder.getCoverMedia();
            if (screenshot != null) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + screenshot.getFilePath()))
                        .setResizeOptions(new ResizeOptions(thumbSize, thumbSize))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(thumbImage.getController())
                        .setImageRequest(imageRequest)
                        .build();
                thumbImage.setController(controller);
            }
        }
    }
}
