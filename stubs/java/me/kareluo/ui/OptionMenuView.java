// Stand-in for PopMenu (me.kareluo.ui), which no registry serves: holds the menu click callback
// type; returning true from it closes the menu.
package me.kareluo.ui;

public final class OptionMenuView {
    private OptionMenuView() {
    }

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
