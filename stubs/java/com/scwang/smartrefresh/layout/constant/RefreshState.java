// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves.
// Called members only, written from this app's callers.
package com.scwang.smartrefresh.layout.constant;

/** What the layout is doing: idle, refreshing (pulled down) or loading more (pulled up). */
public enum RefreshState {
    None,
    Refreshing,
    Loading
}
