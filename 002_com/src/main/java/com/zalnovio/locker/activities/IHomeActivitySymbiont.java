/*
 * HomeActivity's delegate; HomeActivity calls setInitialized once QlStateManager reports ready.
 */
package com.zalnovio.locker.activities;

public interface IHomeActivitySymbiont extends IActivity {
    void setInitialized();
}
