package com.pelriren.moojiang.Interface;

public interface IEditConfigName {

    /**
     * Either save with a name and an update flag, or call dontsave.
     */
    void save(String name, boolean update);

    void dontsave();


}
