package com.cynozo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout of two children: the main content and, below it, a panel. Collapsed, the
 * panel keeps the height the layout gives it; expanded, the main content is hidden and the panel
 * takes the whole height. A tap on the drag view switches between the two states.
 */
public class VerticalSlidingPanel extends LinearLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    private boolean dragViewTouchEvents = false;
    private boolean expanded = false;
    private PanelSlideListener listener;
    private LayoutParams collapsedParams;

    public VerticalSlidingPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The drag view's own children (buttons) always take their touches; the flag is only kept. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        this.dragViewTouchEvents = enabled;
    }

    public void setDragView(View dragView) {
        dragView.setClickable(true);
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public boolean isPanelExpanded() {
        return expanded;
    }

    public void expandPanel() {
        if (expanded || getChildCount() < 2) return;
        View panel = getChildAt(1);
        collapsedParams = (LayoutParams) panel.getLayoutParams();
        getChildAt(0).setVisibility(GONE);
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        expanded = true;
        if (listener != null) {
            listener.onPanelSlide(panel, 1f);
            listener.onPanelExpanded(panel);
        }
    }

    public void collapsePanel() {
        if (!expanded || getChildCount() < 2) return;
        View panel = getChildAt(1);
        getChildAt(0).setVisibility(VISIBLE);
        if (collapsedParams != null) panel.setLayoutParams(collapsedParams);
        expanded = false;
        if (listener != null) {
            listener.onPanelSlide(panel, 0f);
            listener.onPanelCollapsed(panel);
        }
    }

    private void togglePanel() {
        if (expanded) collapsePanel();
        else expandPanel();
    }
}
