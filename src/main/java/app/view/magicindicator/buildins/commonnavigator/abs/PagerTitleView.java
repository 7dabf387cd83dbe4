package app.view.magicindicator.buildins.commonnavigator.abs;

/**
 * A tab title; the navigator tells it whether its page is the selected one.
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
