package com.baoyz.swipemenulistview;

// Stand-in for swipemenulistview's SwipeMenuCreator: adds the items to each row's menu.
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
