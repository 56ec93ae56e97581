/*
 * A plain holder of name, value and age; the constructor overwrites the empty and zero defaults
 * with whatever it is passed.
 */
package com.wellavio.android.model.proxy;

public class TestProxyEntityRsp {
    public String name = "";

    public String value = "";

    public int age = 0;

    public TestProxyEntityRsp(String name, String value, int age) {
        this.name = name;
        this.value = value;
        this.age = age;
    }
}
