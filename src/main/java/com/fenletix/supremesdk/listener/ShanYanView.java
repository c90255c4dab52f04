/*
 * Login view that can go to the next page and receive an operator, a number and a token.
 */
package com.fenletix.supremesdk.listener;

public interface ShanYanView extends BaseLoginView {
    void goToNextPage();
    void getPhoneNumber(String operator, String number, String token);
}
