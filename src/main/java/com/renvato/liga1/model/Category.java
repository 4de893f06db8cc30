package com.renvato.liga1.model;

// The group of the backend's competitions list, the drawer's first group.
public class Category {
    private final String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
