/*
 * Gathers one account's dashboard figures in a flat object: a status number, two links, three
 * money totals kept as text, and many integer counts grouped by resumes, registrations, jobs,
 * part-time service, tasks, levels, clues, WeChat users and output. Each field is public and has a
 * getter and setter that only read or assign it, so the bean computes nothing, validates nothing
 * and keeps no relation between fields; whoever fills it decides every value.
 */
package com.evtavia.mobile.bean;

/**
 * @description 保存中介信息
 */
public class ZsAgent {

    /**
     * What each status number means is not defined here; any int is accepted and stored as is.
     */
    public int status;                             //状态
    public String url;                             //链接地址
    public String weixin_url;                      //微信链接地址
    /**
     * The three money fields are strings, so they carry whatever text was supplied; summing or
     * comparing them needs parsing by the caller, which must also allow for null.
     */
    public String income_total;                    //累计收入
    public String income_withdraw;                 //累计提现
    public String deposit;                         //保证金

    /**
     * The resume group has a total and three breakdown counts; they are independent fields, so
     * nothing keeps the breakdowns summing to count_resume, and each must be set on its own.
     */
    public int count_resume;                       //简历数
    public int count_resume_wx;                    //简历，微信
    public int count_resume_continue;              //简历，持续跟进
    public int count_resume_unhandle;              //简历，待处理
    /**
     * Registration counts follow the same total-plus-three-breakdowns shape as the resume group,
     * again with no link enforced between them.
     */
    public int count_reg;                          //注册数
    public int count_reg_wx;                       //注册，微信
    public int count_reg_continue;                 //注册，持续跟进
    public int count_reg_unhandle;                 //注册，待处理
    /**
     * Current and cumulative counts sit side by side, such as count_job_interview next to
     * count_job_interview_all; neither is derived from the other here.
     */
    public int count_job_onwork;                   //招聘，在招职位
    public int count_job_interview;                //招聘，面试
    public int count_job_interview_all;            //招聘，累计面试
    public int count_job_enroll_all;               //招聘，累计报名
    public int count_jobpart;                      //兼职数
    /**
     * Mirrors the four job counts for the part-time service; count_jobpart just above is a
     * separate figure and is not a sum of these.
     */
    public int count_jobserv_onwork;               //兼职服务，在招
    public int count_jobserv_interview;            //兼职服务，面试
    public int count_jobserv_interview_all;        //兼职服务，累计面试
    public int count_jobserv_enroll_all;           //兼职服务，累计报名
    /**
     * Neither task figure is derived from the other; both are stored exactly as supplied.
     */
    public int count_task;                         //任务数
    public int count_task_person;                  //任务，参与人次

    /**
     * Level counts are declared A, B, C, then S, and their getters and setters follow that order
     * too; nothing here totals them.
     */
    public int count_level_a;                      //A级数量
    public int count_level_b;                      //B级数量
    public int count_level_c;                      //C级数量
    public int count_level_s;                      //S级数量
    /**
     * This and the following counts are plain ints with no lower or upper bound checked, so a
     * negative value passes through unchanged.
     */
    public int count_business;                     //商家数
    public int count_spreader;                     //推广员数

    public int count_platform;                     //平台数
    /**
     * The clue group repeats the total plus WeChat, follow-up and pending shape used for resumes
     * and registrations.
     */
    public int count_clue;                         //线索数
    public int count_clue_wx;                      //线索，微信
    public int count_clue_continue;                //线索，持续跟进
    public int count_clue_unhandle;                //线索，待处理
    /**
     * Six WeChat user counts; bound and unbound are kept as two fields rather than one total with
     * a flag, and deleted users have their own field.
     */
    public int count_wx_bind;                      //微信用户，已绑定
    public int count_wx_unbind;                    //微信用户，未绑定
    public int count_wx_customer;                  //微信用户，客户
    public int count_wx_message;                   //微信用户，消息
    public int count_wx_chat;                      //微信用户，聊天
    public int count_wx_delete;                    //微信用户，已删除

    /**
     * Four fixed output counters rather than a map or array, so another tier would need its own
     * field, getter and setter.
     */
    public int count_output_1;                     //产出计数(1)
    public int count_output_100;                   //产出计数(100)
    public int count_output_500;                   //产出计数(500)
    public int count_output_2000;                  //产出计数(2000)

    /**
     * Getters run in alphabetical order by field name, not in declaration order, and each returns
     * the field directly; the public fields can be read the same way.
     */
    public int getCount_business() {
        return count_business;
    }

    public int getCount_clue() {
        return count_clue;
    }

    public int getCount_clue_continue() {
        return count_clue_continue;
    }

    public int getCount_clue_unhandle() {
        return count_clue_unhandle;
    }

    public int getCount_clue_wx() {
        return count_clue_wx;
    }

    public int getCount_job_enroll_all() {
        return count_job_enroll_all;
    }

    public int getCount_job_interview() {
        return count_job_interview;
    }

    public int getCount_job_interview_all() {
        return count_job_interview_all;
    }

    public int getCount_job_onwork() {
        return count_job_onwork;
    }

    public int getCount_jobpart() {
        return count_jobpart;
    }

    public int getCount_jobserv_enroll_all() {
        return count_jobserv_enroll_all;
    }

    public int getCount_jobserv_interview() {
        return count_jobserv_interview;
    }

    public int getCount_jobserv_interview_all() {
        return count_jobserv_interview_all;
    }

    public int getCount_jobserv_onwork() {
        return count_jobserv_onwork;
    }

    public int getCount_level_a() {
        return count_level_a;
    }

    public int getCount_level_b() {
        return count_level_b;
    }

    public int getCount_level_c() {
        return count_level_c;
    }

    public int getCount_level_s() {
        return count_level_s;
    }

    /**
     * Alphabetical ordering puts count_output_2000 before count_output_500 here, because the names
     * are compared as text, not by their numbers.
     */
    public int getCount_output_1() {
        return count_output_1;
    }

    public int getCount_output_100() {
        return count_output_100;
    }

    public int getCount_output_2000() {
        return count_output_2000;
    }

    public int getCount_output_500() {
        return count_output_500;
    }

    public int getCount_platform() {
        return count_platform;
    }

    public int getCount_reg() {
        return count_reg;
    }

    public int getCount_reg_continue() {
        return count_reg_continue;
    }

    public int getCount_reg_unhandle() {
        return count_reg_unhandle;
    }

    public int getCount_reg_wx() {
        return count_reg_wx;
    }

    public int getCount_resume() {
        return count_resume;
    }

    public int getCount_resume_continue() {
        return count_resume_continue;
    }

    public int getCount_resume_unhandle() {
        return count_resume_unhandle;
    }

    public int getCount_resume_wx() {
        return count_resume_wx;
    }

    public int getCount_spreader() {
        return count_spreader;
    }

    public int getCount_task() {
        return count_task;
    }

    public int getCount_task_person() {
        return count_task_person;
    }

    public int getCount_wx_bind() {
        return count_wx_bind;
    }

    public int getCount_wx_chat() {
        return count_wx_chat;
    }

    public int getCount_wx_customer() {
        return count_wx_customer;
    }

    public int getCount_wx_delete() {
        return count_wx_delete;
    }

    public int getCount_wx_message() {
        return count_wx_message;
    }

    public int getCount_wx_unbind() {
        return count_wx_unbind;
    }

    /**
     * Returns the stored text as is, including null when no deposit was set.
     */
    public String getDeposit() {
        return deposit;
    }

    public String getIncome_total() {
        return income_total;
    }

    public String getIncome_withdraw() {
        return income_withdraw;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getWeixin_url() {
        return weixin_url;
    }

    /**
     * Setters also run alphabetically and assign without checks; since the fields are public, a
     * direct write skips them with the same result.
     */
    public void setCount_business(int count_business) {
        this.count_business = count_business;
    }

    public void setCount_clue(int count_clue) {
        this.count_clue = count_clue;
    }

    public void setCount_clue_continue(int count_clue_continue) {
        this.count_clue_continue = count_clue_continue;
    }

    public void setCount_clue_unhandle(int count_clue_unhandle) {
        this.count_clue_unhandle = count_clue_unhandle;
    }

    public void setCount_clue_wx(int count_clue_wx) {
        this.count_clue_wx = count_clue_wx;
    }

    public void setCount_job_enroll_all(int count_job_enroll_all) {
        this.count_job_enroll_all = count_job_enroll_all;
    }

    public void setCount_job_interview(int count_job_interview) {
        this.count_job_interview = count_job_interview;
    }

    public void setCount_job_interview_all(int count_job_interview_all) {
        this.count_job_interview_all = count_job_interview_all;
    }

    public void setCount_job_onwork(int count_job_onwork) {
        this.count_job_onwork = count_job_onwork;
    }

    public void setCount_jobpart(int count_jobpart) {
        this.count_jobpart = count_jobpart;
    }

    public void setCount_jobserv_enroll_all(int count_jobserv_enroll_all) {
        this.count_jobserv_enroll_all = count_jobserv_enroll_all;
    }

    public void setCount_jobserv_interview(int count_jobserv_interview) {
        this.count_jobserv_interview = count_jobserv_interview;
    }

    public void setCount_jobserv_interview_all(int count_jobserv_interview_all) {
        this.count_jobserv_interview_all = count_jobserv_interview_all;
    }

    public void setCount_jobserv_onwork(int count_jobserv_onwork) {
        this.count_jobserv_onwork = count_jobserv_onwork;
    }

    public void setCount_level_a(int count_level_a) {
        this.count_level_a = count_level_a;
    }

    public void setCount_level_b(int count_level_b) {
        this.count_level_b = count_level_b;
    }

    public void setCount_level_c(int count_level_c) {
        this.count_level_c = count_level_c;
    }

    public void setCount_level_s(int count_level_s) {
        this.count_level_s = count_level_s;
    }

    public void setCount_output_1(int count_output_1) {
        this.count_output_1 = count_output_1;
    }

    public void setCount_output_100(int count_output_100) {
        this.count_output_100 = count_output_100;
    }

    public void setCount_output_2000(int count_output_2000) {
        this.count_output_2000 = count_output_2000;
    }

    public void setCount_output_500(int count_output_500) {
        this.count_output_500 = count_output_500;
    }

    public void setCount_platform(int count_platform) {
        this.count_platform = count_platform;
    }

    public void setCount_reg(int count_reg) {
        this.count_reg = count_reg;
    }

    public void setCount_reg_continue(int count_reg_continue) {
        this.count_reg_continue = count_reg_continue;
    }

    public void setCount_reg_unhandle(int count_reg_unhandle) {
        this.count_reg_unhandle = count_reg_unhandle;
    }

    public void setCount_reg_wx(int count_reg_wx) {
        this.count_reg_wx = count_reg_wx;
    }

    public void setCount_resume(int count_resume) {
        this.count_resume = count_resume;
    }

    public void setCount_resume_continue(int count_resume_continue) {
        this.count_resume_continue = count_resume_continue;
    }

    public void setCount_resume_unhandle(int count_resume_unhandle) {
        this.count_resume_unhandle = count_resume_unhandle;
    }

    public void setCount_resume_wx(int count_resume_wx) {
        this.count_resume_wx = count_resume_wx;
    }

    public void setCount_spreader(int count_spreader) {
        this.count_spreader = count_spreader;
    }

    public void setCount_task(int count_task) {
        this.count_task = count_task;
    }

    public void setCount_task_person(int count_task_person) {
        this.count_task_person = count_task_person;
    }

    public void setCount_wx_bind(int count_wx_bind) {
        this.count_wx_bind = count_wx_bind;
    }

    public void setCount_wx_chat(int count_wx_chat) {
        this.count_wx_chat = count_wx_chat;
    }

    public void setCount_wx_customer(int count_wx_customer) {
        this.count_wx_customer = count_wx_customer;
    }

    public void setCount_wx_delete(int count_wx_delete) {
        this.count_wx_delete = count_wx_delete;
    }

    public void setCount_wx_message(int count_wx_message) {
        this.count_wx_message = count_wx_message;
    }

    public void setCount_wx_unbind(int count_wx_unbind) {
        this.count_wx_unbind = count_wx_unbind;
    }

    /**
     * Money setters take any string, including null or non-numeric text, and later readers get it
     * unchanged.
     */
    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setIncome_total(String income_total) {
        this.income_total = income_total;
    }

    public void setIncome_withdraw(String income_withdraw) {
        this.income_withdraw = income_withdraw;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The WeChat link is kept apart from url; setting one leaves the other untouched.
     */
    public void setWeixin_url(String weixin_url) {
        this.weixin_url = weixin_url;
    }
}
