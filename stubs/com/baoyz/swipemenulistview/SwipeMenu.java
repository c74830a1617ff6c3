package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

// Stand-in for swipemenulistview's SwipeMenu: the items of one row's menu.
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
