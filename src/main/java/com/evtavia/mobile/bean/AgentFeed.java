package com.evtavia.mobile.bean;

// 经纪人动态
public class AgentFeed {
}
