/*
 * Wrapper for a JSON response whose data field lists Recommend entries.
 */
package com.cytedex.comic.model;

import java.util.List;

public class FriendPage {

    public List<Recommend> data;

}
