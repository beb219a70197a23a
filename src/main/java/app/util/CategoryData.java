/*
 * Fixed in-code category lists for the home page, the mall and the forum, each entry pairing an id
 * with a Chinese label and, for the first two, a drawable icon. Every call builds a new list, so
 * callers may change the result freely. findCategory looks up an id in such a list and falls back
 * to the home list when none is given. The remaining helpers turn comma-separated or listed file
 * URLs into NodeFile objects and format an address as two text lines.
 */
package app.util;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumCate;
import com.evtavia.mobile.bean.MallCategory;
import com.evtavia.mobile.bean.NodeFile;
import com.evtavia.mobile.bean.UserAddress;

import java.util.ArrayList;
import java.util.List;

public class CategoryData {

    /**
     * Ids 0 to 9 in order, so each id equals its position in this list.
     */
    public static List<MallCategory> getHomeCategories() {
        List<MallCategory> cates = new ArrayList<>();
        cates.add(new MallCategory(0,"通用",R.drawable.icon_ab_cate_normal));
        cates.add(new MallCategory(1,"主粮",R.drawable.icon_ab_cate_food));
        cates.add(new MallCategory(2,"零食",R.drawable.icon_ab_cate_lingshi));
        cates.add(new MallCategory(3,"营养保健",R.drawable.icon_ab_cate_baojian));
        cates.add(new MallCategory(4,"医疗护理",R.drawable.icon_ab_cate_yiliao));
        cates.add(new MallCategory(5,"洗澡美容",R.drawable.icon_ab_cate_bath));
        cates.add(new MallCategory(6,"寄养喂养",R.drawable.icon_ab_cate_jiyang));
        cates.add(new MallCategory(7,"猫砂猫厕",R.drawable.icon_ab_cate_sand));
        cates.add(new MallCategory(8,"环境清洁",R.drawable.icon_ab_cate_qingjie));
        cates.add(new MallCategory(9,"猫咪用品",R.drawable.icon_ab_cate_yongpin));
        return cates;
    }

    /**
     * Ids here do not follow position (12 is fourth, 7 is fifth), so entries must be found by id
     * through findCategory, not by index.
     */
    public static List<MallCategory> getMallCategories() {
        List<MallCategory> cates = new ArrayList<>();
        cates.add(new MallCategory(1,"主粮",R.drawable.icon_mall_cate_zhuliang));
        cates.add(new MallCategory(2,"零食",R.drawable.icon_mall_cate_lingshi));
        cates.add(new MallCategory(3,"护理用品",R.drawable.icon_mall_cate_yiliao));
        cates.add(new MallCategory(12,"保健品",R.drawable.icon_mall_cate_dingzhi));
        cates.add(new MallCategory(7,"生活日用",R.drawable.icon_mall_cate_shenghuo));
        cates.add(new MallCategory(4,"猫砂猫厕",R.drawable.icon_mall_cate_maosha));
        cates.add(new MallCategory(5,"玩具服饰",R.drawable.icon_mall_cate_wanju));
        cates.add(new MallCategory(6,"清洁消毒",R.drawable.icon_mall_cate_qingjie));
        return cates;
    }

    /**
     * A null list falls back to the home categories. An unknown cid returns the first entry, so
     * cid 99 against the home list yields the entry with id 0. An empty list makes get(0) throw.
     */
    public static MallCategory findCategory(int cid, List<MallCategory> cates) {
        if(cates==null) {
            cates = getHomeCategories();
        }
        for(int i=0;i<cates.size();i++) {
            if(cates.get(i).getCid()==cid)
                return cates.get(i);
        }
        return cates.get(0);
    }

    /**
     * Splits on commas with String.split, which drops trailing empty pieces but keeps inner ones:
     * "a.jpg,,b.jpg," gives three NodeFiles, the middle one empty. A null argument throws.
     */
    public static List<NodeFile> splitToNodeFiles(String fileUrls) {
        String[] files = fileUrls.split(",");
        List<NodeFile> nodeFiles = new ArrayList<>();
        for(int i=0;i<files.length;i++) {
            nodeFiles.add(new NodeFile(files[i]));
        }
        return nodeFiles;
    }

    public static List<NodeFile> listToNodeFiles(List<String> fileList) {
        List<NodeFile> nodeFiles = new ArrayList<>();
        for(int i=0;i<fileList.size();i++) {
            nodeFiles.add(new NodeFile(fileList.get(i)));
        }
        return nodeFiles;
    }

    /**
     * Forum ids are not sequential; id 0 comes first and the order here is the display order.
     */
    public static List<ForumCate> getForumCategories() {
        List<ForumCate> cates = new ArrayList<>();
        cates.add(new ForumCate(0, "热门推荐"));
        cates.add(new ForumCate(7, "进厂打工"));
        cates.add(new ForumCate(3, "职业选择"));
        cates.add(new ForumCate(4, "创业探讨"));
        cates.add(new ForumCate(5, "技能学习"));
        cates.add(new ForumCate(6, "感情生活"));
        return cates;
    }

    /**
     * Returns "" for a null address or one whose uid is 0 or less. Otherwise it returns district
     * and detail on the first line, then contact name and phone on the second.
     */
    public static String formatAddress(UserAddress address) {
        if(address!=null && address.getUid()>0) {
            return address.getDistrict_name() + " " + address.getAddress_detail() +"\n"+ address.getContact_name() + " " + address.getContact_tel();
        }
        return "";
    }
}
