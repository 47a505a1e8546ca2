package com.zalnovio.locker.components;

public class Selector {
    public static ISelector Selector(Object baseObject)
    {
        return new ObjectSelector(baseObject);
    }
}
