/*
 * Callback interface through which a product view hands a chosen product and its type code to its
 * host.
 */
package com.melrotec.Activity.Home.recommendView;

import com.melrotec.Bean.CommendData;

public interface CommendProductDelegate {
  void selectProduct(int type,CommendData Obj);
}
