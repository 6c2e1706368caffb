// Stand-in for PopMenu (me.kareluo.ui), which no registry serves: one item of a PopupMenuView.
package me.kareluo.ui;

public class OptionMenu {
    private final String title;

    public OptionMenu(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
