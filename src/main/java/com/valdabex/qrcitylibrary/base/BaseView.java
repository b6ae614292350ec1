/*
 * A marker type that presenters use as the bound for their view.
 */
package com.valdabex.qrcitylibrary.base;

public interface BaseView {

}
