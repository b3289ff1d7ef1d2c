/*
 * Groups callback interfaces; MainActivity implements changeTitle to receive a title.
 */
package com.quateno.admin.util;

public class Interfaces {

    public interface changeTitle {
        void setTitle(String title, int i, int i1);
    }
}
