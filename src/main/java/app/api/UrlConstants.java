/*
 * Holds fixed addresses of backend web pages, grouped by the first path segment after u.php:
 * Agent, Spreader, Partner, Manager, Index and Web. Each is a complete string with the host
 * written out, so moving the site means editing every constant; the app.api.host override applies
 * only to URLs that go through RequestBuilder.buildRequest.
 */
package app.api;

public class UrlConstants {
	/**
	 * Agent pages follow the path Agent, then a section, then an action, e.g. platform then index
	 * here.
	 */
	public static final String agentPlatformIndexUrl = "https://www.jobapp.example/u.php/Agent/platform/index";
	public static final String agentRecruitLandpageUrl = "https://www.jobapp.example/u.php/Agent/recruit/landpage";
	public static final String agentStatisticsItemPageUrl = "https://www.jobapp.example/u.php/Agent/statistics/itemPage";
	public static final String agentStatisticsItemCompareUrl = "https://www.jobapp.example/u.php/Agent/statistics/itemCompare";
	public static final String agentStatisticsTimeCompareUrl = "https://www.jobapp.example/u.php/Agent/statistics/timeCompare";

	/**
	 * The appuser, clue and resume sections each pair an index page with handleList variants and a
	 * weixin page, keeping the same action names across sections.
	 */
	public static final String agentAppuserIndexUrl = "https://www.jobapp.example/u.php/Agent/appuser/index";
	/**
	 * The trailing status/0 and status/2 are path parameters picking which list handleList shows;
	 * they reach the server as literal numbers, and these two are the only values used here.
	 */
	public static final String agentAppuserPendingUrl = "https://www.jobapp.example/u.php/Agent/appuser/handleList/status/0";
	public static final String agentAppuserHandledUrl = "https://www.jobapp.example/u.php/Agent/appuser/handleList/status/2";
	public static final String agentAppuserWeixinUrl = "https://www.jobapp.example/u.php/Agent/appuser/weixin";

	public static final String agentClueIndexUrl = "https://www.jobapp.example/u.php/Agent/clue/index";
	public static final String agentCluePendingUrl = "https://www.jobapp.example/u.php/Agent/clue/handleList/status/0";
	public static final String agentClueHandledUrl = "https://www.jobapp.example/u.php/Agent/clue/handleList/status/2";
	public static final String agentClueWeixinUrl = "https://www.jobapp.example/u.php/Agent/clue/weixin";
	/**
	 * clue and resume both have a create page, while appuser has none.
	 */
	public static final String agentClueCreateUrl = "https://www.jobapp.example/u.php/Agent/clue/create";
	/**
	 * Despite the clue in its name, this path is under jobpart, not clue.
	 */
	public static final String agentClueEnrollLogUrl = "https://www.jobapp.example/u.php/Agent/jobpart/enrollLog";

	/**
	 * The job and jobserv groups mirror each other action for action: interview, enrollLog, onwork
	 * and interview with status/0.
	 */
	public static final String agentJobInterviewUrl = "https://www.jobapp.example/u.php/Agent/job/interview";
	public static final String agentJobEnrollLogUrl = "https://www.jobapp.example/u.php/Agent/job/enrollLog";
	public static final String agentJobOnworkUrl = "https://www.jobapp.example/u.php/Agent/job/onwork";
	/**
	 * The interview URL with status/0 appended, a path parameter rather than a query string.
	 */
	public static final String agentJobInterviewPendingUrl = "https://www.jobapp.example/u.php/Agent/job/interview/status/0";

	public static final String agentJobservInterviewUrl = "https://www.jobapp.example/u.php/Agent/jobserv/interview";
	public static final String agentJobservEnrollLogUrl = "https://www.jobapp.example/u.php/Agent/jobserv/enrollLog";
	public static final String agentJobservOnworkUrl = "https://www.jobapp.example/u.php/Agent/jobserv/onwork";
	public static final String agentJobservInterviewPendingUrl = "https://www.jobapp.example/u.php/Agent/jobserv/interview/status/0";

	/**
	 * Bill and withdraw both sit in the bill section, as the index and withdraw actions; Spreader
	 * uses the same pair.
	 */
	public static final String agentBillUrl = "https://www.jobapp.example/u.php/Agent/bill/index";
	public static final String agentWithdrawUrl = "https://www.jobapp.example/u.php/Agent/bill/withdraw";
	public static final String agentCommentIndexUrl = "https://www.jobapp.example/u.php/Agent/comment/index";

	public static final String agentResumeIndexUrl = "https://www.jobapp.example/u.php/Agent/resume/index";
	public static final String agentResumePendingUrl = "https://www.jobapp.example/u.php/Agent/resume/handleList/status/0";
	public static final String agentResumeHandledUrl = "https://www.jobapp.example/u.php/Agent/resume/handleList/status/2";
	public static final String agentResumeWeixinUrl = "https://www.jobapp.example/u.php/Agent/resume/weixin";
	public static final String agentResumeCreateUrl = "https://www.jobapp.example/u.php/Agent/resume/create";

	/**
	 * This weixin section is separate from the weixin actions of the appuser, clue and resume
	 * sections above.
	 */
	public static final String agentWeixinBindUrl = "https://www.jobapp.example/u.php/Agent/weixin/bindApp";
	public static final String agentWeixinUnbindUrl = "https://www.jobapp.example/u.php/Agent/weixin/unBindApp";
	public static final String agentWeixinUserUrl = "https://www.jobapp.example/u.php/Agent/weixin/user";
	public static final String agentWeixinUserDeleteUrl = "https://www.jobapp.example/u.php/Agent/weixin/userDelete";
	/**
	 * The four level URLs differ only in the final type segment, lowercase s, a, b and c, matching
	 * the letter in each constant name.
	 */
	public static final String agentCustomerLevelSUrl = "https://www.jobapp.example/u.php/Agent/customer/level/type/s";
	public static final String agentCustomerLevelAUrl = "https://www.jobapp.example/u.php/Agent/customer/level/type/a";
	public static final String agentCustomerLevelBUrl = "https://www.jobapp.example/u.php/Agent/customer/level/type/b";
	public static final String agentCustomerLevelCUrl = "https://www.jobapp.example/u.php/Agent/customer/level/type/c";
	/**
	 * The value segment is a literal number in the path, so each of 1, 100, 500 and 2000 needs its
	 * own constant rather than a built string.
	 */
	public static final String agentCustomerOutput1Url = "https://www.jobapp.example/u.php/Agent/customer/output/value/1";
	public static final String agentCustomerOutput100Url = "https://www.jobapp.example/u.php/Agent/customer/output/value/100";
	public static final String agentCustomerOutput500Url = "https://www.jobapp.example/u.php/Agent/customer/output/value/500";
	public static final String agentCustomerOutput2000Url = "https://www.jobapp.example/u.php/Agent/customer/output/value/2000";

	/**
	 * Each of these sections is opened at its index action, except task, which also has a person
	 * page.
	 */
	public static final String agentHandbookIndexUrl = "https://www.jobapp.example/u.php/Agent/handbook/index";
	public static final String agentKnowledgeIndexUrl = "https://www.jobapp.example/u.php/Agent/knowledge/index";
	public static final String agentVlogIndexUrl = "https://www.jobapp.example/u.php/Agent/vlog/index";
	public static final String agentTaskIndexUrl = "https://www.jobapp.example/u.php/Agent/task/index";
	public static final String agentTaskPersonUrl = "https://www.jobapp.example/u.php/Agent/task/person";
	public static final String agentLiveIndexUrl = "https://www.jobapp.example/u.php/Agent/live/index";
	public static final String agentSpreaderIndexUrl = "https://www.jobapp.example/u.php/Agent/spreader/index";
	public static final String agentFeedIndexUrl = "https://www.jobapp.example/u.php/Agent/feed/index";
	public static final String agentBusinessIndexUrl = "https://www.jobapp.example/u.php/Agent/business/index";
	public static final String agentCompanyIndexUrl = "https://www.jobapp.example/u.php/Agent/company/index";
	/**
	 * Agent landing page at index/index; Spreader, Partner and Manager below use the same
	 * index/index form.
	 */
	public static final String agentIndexUrl = "https://www.jobapp.example/u.php/Agent/index/index";


	/**
	 * Spreader pages reuse several Agent section names (index, bill, vlog) under their own role
	 * segment.
	 */
	public static final String spreaderIndexUrl = "https://www.jobapp.example/u.php/Spreader/index/index";
	public static final String spreaderBillUrl = "https://www.jobapp.example/u.php/Spreader/bill/index";
	public static final String spreaderWithdrawUrl = "https://www.jobapp.example/u.php/Spreader/bill/withdraw";
	public static final String spreaderVlogIndexUrl = "https://www.jobapp.example/u.php/Spreader/vlog/index";
	public static final String spreaderSquareIntroUrl = "https://www.jobapp.example/u.php/Spreader/vlog/squareIntro";
	/**
	 * The three result pages differ only in the last segment: user, userSecond and enrollJob.
	 */
	public static final String spreaderResultUserUrl = "https://www.jobapp.example/u.php/Spreader/result/user";
	public static final String spreaderResultUserSecondUrl = "https://www.jobapp.example/u.php/Spreader/result/userSecond";
	public static final String spreaderResultEnrollJobUrl = "https://www.jobapp.example/u.php/Spreader/result/enrollJob";
	/**
	 * Both ditui pages sit under the Spreader segment even though their constant names lack the
	 * spreader prefix.
	 */
	public static final String dituiIntroUrl = "https://www.jobapp.example/u.php/Spreader/ditui/intro";
	public static final String dituiIndexUrl = "https://www.jobapp.example/u.php/Spreader/ditui/index";

	/**
	 * Partner and Manager each have only their index/index page here.
	 */
	public static final String partnerIndexUrl = "https://www.jobapp.example/u.php/Partner/index/index";

	public static final String managerIndexUrl = "https://www.jobapp.example/u.php/Manager/index/index";

	/**
	 * The Index task, business and butie sections each pair a bill action with a withdraw action,
	 * with no index page.
	 */
	public static final String indexTaskBillUrl = "https://www.jobapp.example/u.php/Index/task/bill";
	public static final String indexTaskWithdrawUrl = "https://www.jobapp.example/u.php/Index/task/withdraw";

	public static final String indexBusinessBillUrl = "https://www.jobapp.example/u.php/Index/business/bill";
	public static final String indexBusinessWithdrawUrl = "https://www.jobapp.example/u.php/Index/business/withdraw";

	public static final String indexButieBillUrl = "https://www.jobapp.example/u.php/Index/butie/bill";
	public static final String indexButieWithdrawUrl = "https://www.jobapp.example/u.php/Index/butie/withdraw";

	//视频播放
	public static final String videoPlayerUrl = "https://www.jobapp.example/u.php/Index/mobile/videoPlayer";
	//隐私政策
	public static final String privacyUrl = "https://www.jobapp.example/u.php/Index/index/privacy";
	//代理合作
	public static final String cooperateAgentUrl = "https://www.jobapp.example/u.php/Index/cooperate/agent";
	//用户协议
	public static final String agreementUrl = "https://www.jobapp.example/u.php/Index/mobile/agreement";
	//防骗指南
	public static final String jobNotFakeUrl = "https://www.jobapp.example/u.php/Index/index/jobNotFake";

	//公司数据库
	public static final String webCompanyDatabaseUrl = "https://www.jobapp.example/u.php/Web/company/database";
	/**
	 * Like webCompanyDatabaseUrl above, this sits under the Web segment, with joblearn as its
	 * section and job as its action.
	 */
	public static final String webJoblearnJobUrl = "https://www.jobapp.example/u.php/Web/joblearn/job";

}
