package com.zenbefen.android.model;

import java.util.ArrayList;

/**
 * A named group of devices of a project. Tag ids lie in 100000..199999; a widget targeting a tag
 * writes to all its devices. Tags are equal when their ids are.
 */
public class Tag {

    private int id;
    private String name;
    private ArrayList<Integer> deviceIds = new ArrayList<>();

    public Tag() {
    }

    public Tag(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getDeviceIds() {
        return deviceIds;
    }

    public void removeDeviceId(int deviceId) {
        deviceIds.remove(Integer.valueOf(deviceId));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return id == ((Tag) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Tag{" + "id=" + id + ", name='" + name + '\'' + ", deviceIds=" + deviceIds + '}';
    }
}
