package com.evtavia.mobile.bean;

// 商城砍价信息
public class MallBargain {
}
