/*
 * Shows the stored scan history for the current ContextUtil.testCode as a list whose rows can be
 * swiped. onCreate loads the records from HistoryDb into historyItems and passes that same list to
 * HistoryAdapter, so a deletion reaches the screen by removing the entry from historyItems and
 * calling notifyDataSetChanged. Tapping a row offers to open its URL and, for testCode "0010",
 * also opens the image in HistoryImageViewActivity. Swiping left shows Delete and, for that code
 * only, Save; opening and closing the swipe menu toggles the inherited backEnabled flag.
 */
package app.brabeLix.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.brabeLix.BaseActivity;
import app.brabeLix.ContextUtil;
import app.brabeLix.R;
import app.brabeLix.data.HistoryDb;
import app.brabeLix.data.HistoryRecord;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class HistoryActivity extends BaseActivity {

    @BindView(R.id.lv_history_list)
    SwipeMenuListView lv_history_list;
    /**
     * Built in onCreate over historyItems; the swipe and tap handlers look records up through it
     * by row position.
     */
    HistoryAdapter historyAdapter;
    List<HistoryRecord> historyItems;

    /**
     * Asks before leaving the app: only OK starts an ACTION_VIEW intent for the url, and Cancel
     * just closes the dialog.
     */
    private void promptOpenUrl(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.btn_go_url);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    // 갤러리에 저장하기 기능
    public static void saveImageToGallery(Context context, HistoryRecord item) {
        // Copies the image file into the system gallery through MediaStore under the record's
        // title. A missing file is only logged, and the media-scanner broadcast below is still
        // sent for the same path.
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    item.imagePath, item.title, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(item.imagePath))));
    }

    /**
     * List adapter over the list it is given. It keeps that reference rather than a copy, so
     * changes made to historyItems appear after notifyDataSetChanged.
     */
    private class HistoryAdapter extends BaseAdapter {
        private Context context;
        private List<HistoryRecord> items;
        private LayoutInflater inflater;

        public HistoryAdapter(Context context, List<HistoryRecord> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift when a row above is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            // Reuses a recycled row when the list offers one; every field is set again below, so
            // nothing from the row's previous record is left.
            if (convertView == null)
                view = inflater.inflate(R.layout.list_item_history, null);
            else
                view = convertView;

            ((TextView)view.findViewById(R.id.tv_history_title)).setText(items.get(position).title);
            ((TextView)view.findViewById(R.id.tv_history_msg)).setText(getResources().getString(R.string.certification_success_msg));
            ((TextView)view.findViewById(R.id.tv_history_date)).setText(items.get(position).date);
            ((ImageView)view.findViewById(R.id.iv_scan_img)).setImageURI(Uri.fromFile(new File(items.get(position).imagePath)));

            return view;
        }
    }

    /**
     * Converts density-independent pixels to pixels for this screen and truncates the result; at
     * density 2.0, 90 dp gives 180 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Row tap. A record with a null url returns at once, while a non-empty url shows the open
     * prompt. For testCode "0010" the image viewer is then started with imagePath as the imgPath
     * extra, so one tap can do both.
     */
    @OnItemClick(R.id.lv_history_list)
    public void historyListSelect(int position) {
        HistoryRecord item = (HistoryRecord) (historyAdapter.getItem(position));

        if (item != null) {
            // A null url ends here, before the image viewer check; an empty url only skips the
            // prompt.
            if (item.url == null) return;
            if (!item.url.equals("")) {
                promptOpenUrl(item.url);
            }
        }

        if (ContextUtil.testCode.equals("0010")) {
            Intent intent = new Intent(this, HistoryImageViewActivity.class);
            intent.putExtra("imgPath", item.imagePath);
            startActivity(intent);
        }
    }

    /**
     * Installs the per-row swipe menu. Item index 0 is Delete and index 1 is Save, and Save is
     * added only when testCode is "0010", so index 1 can only arrive in that case.
     */
    public void setupSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Both buttons are 90 dp wide, converted to pixels through dpToPx.
                deleteItem.setWidth(dpToPx(90));
                deleteItem.setTitleSize(18);
                deleteItem.setTitle(getResources().getString(R.string.button_delete));
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

                if (ContextUtil.testCode.equals("0010")) {
                    SwipeMenuItem saveItem = new SwipeMenuItem(getApplicationContext());
                    saveItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
                    saveItem.setWidth(dpToPx(90));
                    saveItem.setTitleSize(18);
                    saveItem.setTitle(getResources().getString(R.string.button_save));
                    saveItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(saveItem);
                }
            }
        };

        lv_history_list.setMenuCreator(creator);
        lv_history_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // The file and the list row are removed only if HistoryDb reports at least one
                    // deleted row for the record's seq; otherwise the screen stays unchanged.
                    case 0:
                        HistoryDb db = new HistoryDb();
                        HistoryRecord record = (HistoryRecord) (historyAdapter.getItem(position));
                        if (db.deleteBySeq(record.seq) > 0) {
                            File file = new File(record.imagePath);
                            file.delete();

                            // Removing the entry from historyItems also removes it from the
                            // adapter, because both hold the same list.
                            historyItems.remove(position);
                            historyAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        // 갤러리에 저장
                        HistoryActivity.saveImageToGallery(HistoryActivity.this, (HistoryRecord) (historyAdapter.getItem(position)));
                        break;
                }

                // Returning false lets the list close the open menu. backEnabled is restored here
                // as well as in onMenuClose.
                backEnabled = true;
                return false;
            }
        });

        // Rows open only by swiping left, and backEnabled stays false while a menu is open.
        lv_history_list.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        lv_history_list.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                backEnabled = false;
            }

            @Override
            public void onMenuClose(int position) {
                backEnabled = true;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        setupTitleBar(this, R.string.menu_history, true, false);

        // 지난 정보 보기 기능
        HistoryDb db = new HistoryDb();
        // Records are loaded only here, so the list shows the state at creation plus any in-place
        // deletions.
        historyItems = db.queryRecords(ContextUtil.testCode);

        historyAdapter = new HistoryAdapter(this, historyItems);
        lv_history_list.setAdapter(historyAdapter);
        setupSwipeMenu();
    }
}
