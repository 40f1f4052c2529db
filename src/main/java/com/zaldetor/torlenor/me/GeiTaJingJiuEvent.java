package com.zaldetor.torlenor.me;

import com.zaldetor.torlenor.main.model.Party;

public class GeiTaJingJiuEvent {
    private Party mParty;
    
    private GeiTaJingJiuEvent(){
        
    }
    
    public static GeiTaJingJiuEvent create(Party p){
        GeiTaJingJiuEvent res = new GeiTaJingJiuEvent();
        res.mParty = p;
        return res;
    }
    
    public Party getParty(){
        return mParty;
    }
}
