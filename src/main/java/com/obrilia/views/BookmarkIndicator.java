package com.obrilia.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrilia.R;
import com.obrilia.model.VideoSummary;

import java.util.ArrayList;

/**
 * Shows the bookmarks of a video above its timeline. Each bookmark is a row placed at
 * width × timestamp / duration; clicking the row opens or closes its notes, and its menu button
 * offers to edit them.
 */
public class BookmarkIndicator extends ViewGroup {
    /**
     * 0 until setDuration is called, so rows added before that are placed at the start.
     */
    private int duration;

    public BookmarkIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int ms) {
        duration = ms;
    }

    /**
     * Replaces all rows with one row per bookmark.
     */
    public void setBookmarks(ArrayList<VideoSummary> bookmarks) {
        removeAllViews();
        for (VideoSummary bookmark : bookmarks) {
            addBookmark(bookmark);
        }
    }

    public void addBookmark(VideoSummary bookmark) {
        Context context = getContext();
        BookmarkViewState row = new BookmarkViewState(this);
        // The offset is the fraction of the timeline; onLayout multiplies it by the width.
        row.offset = (duration == 0) ? 0 : (float) bookmark.timestamp / duration;

        row.titleView = new TextView(context);
        row.titleView.setText(bookmark.name);
        row.titleView.setTextColor(Color.WHITE);

        // The menu is built once per row and only shown by the menu button.
        ImageView menuButton = new ImageView(context);
        menuButton.setImageResource(android.R.drawable.ic_menu_more);
        PopupMenu menu = new PopupMenu(context, menuButton);
        menu.inflate(R.menu.menu_bookmark_indicator);
        menu.setOnMenuItemClickListener(new BookmarkMenuItemClickListener(this, bookmark.itemId));
        menuButton.setOnClickListener(new BookmarkMenuClickListener(this, menu));

        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setBackgroundColor(0xAA000000);
        titleContainer.addView(row.titleView);
        titleContainer.addView(menuButton);
        row.titleContainer = titleContainer;

        row.notesView = new TextView(context);
        row.notesView.setText(bookmark.notes);
        row.notesView.setTextColor(Color.WHITE);
        row.scrollView = new ScrollView(context);
        row.scrollView.addView(row.notesView);
        row.notesContainer = new LinearLayout(context);
        row.notesContainer.setBackgroundColor(0xAA000000);
        row.notesContainer.addView(row.scrollView);
        row.notesContainer.setAlpha(row.alpha);
        row.notesContainer.setVisibility(View.GONE);

        LinearLayout rowView = new LinearLayout(context);
        rowView.setOrientation(LinearLayout.VERTICAL);
        rowView.setTag(row);
        rowView.addView(titleContainer);
        rowView.addView(row.notesContainer);
        rowView.setOnClickListener(new BookmarkRowClickListener(this, row));
        addView(rowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Opens or closes the notes of the clicked row.
     */
    void onRowClick(BookmarkViewState row) {
        row.expanded = !row.expanded;
        row.alpha = row.expanded ? 1f : 0f;
        row.notesContainer.setVisibility(row.expanded ? View.VISIBLE : View.GONE);
        row.notesContainer.setAlpha(row.alpha);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * A row near the end is moved left so it stays inside the indicator.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            BookmarkViewState row = (BookmarkViewState) child.getTag();
            int left = Math.min((int) (width * row.offset), width - child.getMeasuredWidth());
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
