/*
 * Contract for a view that displays one item of type T, handed to fillData.
 */
package com.zaldetor.torlenor.common;

public interface BindableView<T> {
    
    public void fillData(T data);

}
