/*
 * Single-method interface whose one operation revokes the people authorization.
 */
package com.zaldetra.funnysdk.user.people.callback;

public interface IPeopleOperation {
    /**
     * 取消授权
     */
    void revokeAccess();
}
