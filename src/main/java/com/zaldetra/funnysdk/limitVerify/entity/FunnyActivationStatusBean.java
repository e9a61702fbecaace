/*
 * Immutable holder of three activation flags whose isNeedSet combines two of them into one
 * decision.
 */
package com.zaldetra.funnysdk.limitVerify.entity;

/**
 * 是否需要激活（激活开启时生效）
 * true：需要   false：不需要
 */
public class FunnyActivationStatusBean {
    private boolean activation_enable;
    private boolean due_date;
    private boolean user_activation;
    public FunnyActivationStatusBean(boolean activation_enable, boolean due_date, boolean user_activation) {
        this.activation_enable = activation_enable;
        this.due_date = due_date;
        this.user_activation = user_activation;
    }

    public boolean getActivationEnable() {
        return activation_enable;
    }

    public boolean getDueDate() {
        return due_date;
    }

    public boolean getUserActivation() {
        return user_activation;
    }

    /**
     * This is true only when activation is enabled and the user is not yet activated, and due_date
     * plays no part. For example (true, any, false) gives true, while (false, any, false) gives
     * false.
     */
    public boolean isNeedSet(){
        if(activation_enable){
            return !user_activation;
        }else{
            return false;
        }
    }

    @Override
    public String toString() {
        // This builds JSON-shaped text by hand, with the raw booleans as values.
        return "{" +
                "\"activation_enable\":" + activation_enable +
                ", \"due_date\":" + due_date +
                ", \"user_activation\":" + user_activation +
                "}";
    }
}
