package com.sg.drareto.model;

import java.util.List;

/**
 * One page of a paged list: data {items, totalPages}, pages counted from 1.
 */
public class ListDataInfo<T> {
    private List<T> items;
    private int totalPages;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
