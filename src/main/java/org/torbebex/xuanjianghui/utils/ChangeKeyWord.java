/*
 * Turns a school short name and a free-text venue address into a place keyword for map search. The
 * constructor stores both strings. change() then maps the short name to a number from 1 to 10 and
 * picks the keyword from that number. For the first two schools it scans the address for known
 * substrings in a fixed order, while for the other eight it returns the full school name whatever
 * the address says. An unrecognised short name leaves the address unchanged, and each result is
 * also kept in newKeyWord, overwritten on every call.
 */
package org.torbebex.xuanjianghui.utils;

/**
 * 该类的主要方法是change(),change()的实现要受到keyword和school两个字符串变量的影响
 * 根据学校简称和原始地址，得到用于地图搜索的地址关键词
 */

public class ChangeKeyWord {

    /**
     * 变量1：经过修改后的地址信息
     * 变量2：学校简称，如"华中大"、"武大"
     * 变量3：原始的地址信息
     */
    String newKeyWord;
    /**
     * Compared in change() with exact, case-sensitive equals, so extra spaces or a full school
     * name leave it unrecognised.
     */
    String university;
    String oldKeyWord;

    /**
     * 构造函数，给类中的两个变量学校school，和地址keyword进行赋值
     * @param school 学校简称
     * @param keyword 原始地址信息
     */

    public ChangeKeyWord(String school, String keyword) {
        // Both values are stored as given with no null check. change() calls university.equals
        // and, for the first two schools, oldKeyWord.contains, so a null there throws
        // NullPointerException when change() runs.
        university = school;
        oldKeyWord = keyword;
    }

    /**
     * 地址信息的修改
     * @return 修改后的地址关键词，学校未识别时返回原始地址
     */

    public String change() {
        // 0 is what remains when no short name matches, which sends the switch to its default
        // branch. The tests below are separate ifs rather than else-ifs, so all ten run, but since
        // the names differ at most one assigns.
        int schoolNum = 0;//筛选关键词变量
        if (university.equals("华中大"))
            schoolNum = 1;
        if (university.equals("武大"))
            schoolNum = 2;
        if (university.equals("理工大"))
            schoolNum = 3;
        if (university.equals("华师"))
            schoolNum = 4;
        if (university.equals("财大"))
            schoolNum = 5;
        if (university.equals("地大"))
            schoolNum = 6;
        if (university.equals("华农"))
            schoolNum = 7;
        if (university.equals("武科大"))
            schoolNum = 8;
        if (university.equals("湖北大学"))
            schoolNum = 9;
        if (university.equals("民大"))
            schoolNum = 10;
        switch (schoolNum) {
            /*
            华中科技大学的关键词
            主要将含有学校大体某个信息的标识地址进行归类，具体信息可能不一致，但是地图上会显示在同一个位置
            */
            case 1:
                // Branches are tried top to bottom and the first substring found wins, so an
                // address naming two places gets the earlier one's keyword. Matching is
                // case-sensitive, so an address written with c12 misses the C12 branch.
                if (oldKeyWord.contains("大学生活动中心")) {
                    newKeyWord = "华中科技大学大学生活动中心";
                } else if (oldKeyWord.contains("研究生活动中心")) {
                    newKeyWord = "华中科技大学学位与研究生教育研究所";
                } else if (oldKeyWord.contains("西边体育馆")) {
                    newKeyWord = "华中科技大学体育馆";
                } else if (oldKeyWord.contains("西区体育馆")) {
                    newKeyWord = "华中科技大学体育馆";
                } else if (oldKeyWord.contains("光谷体育馆")) {
                    newKeyWord = "光谷体育馆";
                } else if (oldKeyWord.contains("环境学院")) {
                    newKeyWord = "华科大环境学院";
                } else if (oldKeyWord.contains("能源与动力工程学院")) {
                    newKeyWord = "华中科技大学能源与动力工程学院";
                } else if (oldKeyWord.contains("一号楼")) {
                    newKeyWord = "华中科大一号楼";
                } else if (oldKeyWord.contains("西九楼")) {
                    newKeyWord = "华中科技大学西九楼";
                } else if (oldKeyWord.contains("西9楼")) {
                    newKeyWord = "华中科技大学西九楼";
                } else if (oldKeyWord.contains("建筑与城市规划学院")) {
                    newKeyWord = "华中科技大学建筑与城市规划学院";
                } else if (oldKeyWord.contains("土木学院")) {
                    newKeyWord = "华中科技大学土木学院";
                } else if (oldKeyWord.contains("主校区教工活动中心")) {
                    newKeyWord = "华中科技大学教工活动中心";
                } else if (oldKeyWord.contains("教职工活动中心")) {
                    newKeyWord = "华中科技大学教工活动中心";
                } else if (oldKeyWord.contains("电气学院")) {
                    newKeyWord = "华中科技大学电气学院";
                } else if (oldKeyWord.contains("南一楼")) {
                    newKeyWord = "华中科技大学南一楼";
                } else if (oldKeyWord.contains("南二楼")) {
                    newKeyWord = "华中科技大学南二楼";
                } else if (oldKeyWord.contains("南四楼")) {
                    newKeyWord = "华中科技大学南四楼";
                } else if (oldKeyWord.contains("南六楼")) {
                    newKeyWord = "华中科技大学南六楼";
                } else if (oldKeyWord.contains("武汉大学生就业市场")) {
                    newKeyWord = "武汉大学生就业市场";
                } else if (oldKeyWord.contains("公共管理学院")) {
                    newKeyWord = "华中科技大学公共管理学院";
                } else if (oldKeyWord.contains("管理学院")) {
                    newKeyWord = "华中科技大学管理学院";
                } else if (oldKeyWord.contains("南5楼")) {
                    newKeyWord = "华中科技大学-光电子学院南五楼";
                } else if (oldKeyWord.contains("光电信息学院南五楼")) {
                    newKeyWord = "华中科技大学-光电子学院南五楼";
                } else if (oldKeyWord.contains("经济学院")) {
                    newKeyWord = "华中科技大学经济学院";
                } else if (oldKeyWord.contains("科技楼")) {
                    newKeyWord = "华中科技大学-逸夫科技楼";
                } else if (oldKeyWord.contains("船舶与海洋工程学院")) {
                    newKeyWord = "华中科技大学船舶与海洋工程学院";
                } else if (oldKeyWord.contains("八号楼")) {
                    newKeyWord = "华中科技大学八号楼";
                } else if (oldKeyWord.contains("先进制造大楼")) {
                    newKeyWord = "华中科技大学先进制造大楼地下车库";
                } else if (oldKeyWord.contains("化学楼")) {
                    newKeyWord = "华中科技大学-化学楼";
                } else if (oldKeyWord.contains("动力楼")) {
                    newKeyWord = "华中科技大学能源学院";
                } else if (oldKeyWord.contains("机械学院")) {
                    newKeyWord = "华中科技大学机械学院";
                } else if (oldKeyWord.contains("东四俱乐部")) {
                    newKeyWord = "华中科技大学-东四学生食堂";
                } else if (oldKeyWord.contains("软件学院")) {
                    newKeyWord = "华中科技大学软件学院";
                } else if (oldKeyWord.contains("启明学院")) {
                    newKeyWord = "华中科技大学东校区-启明学院";
                } else if (oldKeyWord.contains("国家光电实验室")) {
                    newKeyWord = "武汉国家光电实验室";
                } else if (oldKeyWord.contains("西一楼")) {
                    newKeyWord = "华中科技大学-西一教学楼";
                } else if (oldKeyWord.contains("东六楼")) {
                    newKeyWord = "华中科技大学-东六教学楼";
                } else if (oldKeyWord.contains("C12")) {
                    newKeyWord = "华中科技大学西十二";
                } else if (oldKeyWord.contains("东12")) {
                    newKeyWord = "华中科技大学东十二";
                } else if (oldKeyWord.contains("就业指导中心")) {
                    newKeyWord = "华中科技大学就业指导中心";
                } else {
                    newKeyWord = "华中科技大学南门";
                }
                break;
            /*
            武汉大学的关键词
            主要将含有学校大体某个信息的标识地址进行归类，具体信息可能不一致，但是地图上会显示在同一个位置
            */
            case 2:
                // For this school several different venues, and any unmatched non-empty address,
                // all resolve to the 信息学部 keyword.
                if (oldKeyWord.contains("学生就业服务中心")) {
                    newKeyWord = "武汉大学信息学部";
                } else if (oldKeyWord.contains("研究生院")) {
                    newKeyWord = "武汉大学研究生院";
                } else if (oldKeyWord.contains("生命科学学院报告厅")) {
                    newKeyWord = "武大生命科学学院";
                } else if (oldKeyWord.contains("信息学部5号楼")) {
                    newKeyWord = "武汉大学信息学部5号楼";
                } else if (oldKeyWord.contains("化学院")) {
                    newKeyWord = "武汉大学化学与分子科学学院";
                } else if (oldKeyWord.contains("经济与管理学院")) {
                    newKeyWord = "武汉大学经济与管理学院";
                } else if (oldKeyWord.contains("信息学部")) {
                    newKeyWord = "武汉大学信息学部";
                } else if (oldKeyWord.contains("工学部体育馆")) {
                    newKeyWord = "武汉大学工学部体育馆";
                } else if (oldKeyWord.contains("工学部10号教学楼")) {
                    newKeyWord = "武汉大学工学部";
                } else if (oldKeyWord.contains("一区理学楼")) {
                    newKeyWord = "武汉大学信息学部";
                } else if (oldKeyWord.contains("3区02教学楼")) {
                    newKeyWord = "武汉大学信息学部";
                } else if (oldKeyWord.contains("教五")) {
                    newKeyWord = "武汉大学信息学部";
                } else if (oldKeyWord.contains("国际软件学院教学楼")) {
                    newKeyWord = "武汉大学国际软件学院";
                } else if (oldKeyWord.contains("动力与机械学院")) {
                    newKeyWord = "武汉大学动力与机械学院";
                } else if (oldKeyWord.contains("动机院")) {
                    newKeyWord = "武汉大学动力与机械学院";
                } else if (oldKeyWord.contains("城市设计学院")) {
                    newKeyWord = "武汉大学城市设计学院";
                } else if (oldKeyWord.contains("文理学部")) {
                    newKeyWord = "武汉大学文理学部";
                } else if (oldKeyWord.contains("新闻与传播学院")) {
                    newKeyWord = "武汉大学新闻与传播学院";
                } else if (oldKeyWord.contains("医学部体育馆")) {
                    newKeyWord = "武汉大学医学部体育馆";
                } else if (oldKeyWord.contains("测绘学院")) {
                    newKeyWord = "武汉大学测绘学院";
                } else if (oldKeyWord.contains("印刷与包装系")) {
                    newKeyWord = "武汉大学印刷与包装系";
                } else if (oldKeyWord.contains("马克思主义学院")) {
                    newKeyWord = "武汉大学马克思主义学院";
                } else if (oldKeyWord.contains("遥感信息工程学院")) {
                    newKeyWord = "武汉大学遥感信息工程学院";
                } else if (oldKeyWord.contains("水利水电学院")) {
                    newKeyWord = "武汉大学水利水电学院";
                } else if (oldKeyWord.contains("洪山体育馆")) {
                    newKeyWord = "洪山体育馆";
                } else if (oldKeyWord.contains("法学院")) {
                    newKeyWord = "武汉大学法学院";
                } else if (oldKeyWord.contains("计算机学院")) {
                    newKeyWord = "武汉大学计算机学院";
                } else if (oldKeyWord.contains("医学部")) {
                    newKeyWord = "武汉大学医学部";
                } else if (oldKeyWord.equals("")) {
                    newKeyWord = "";
                } else if (oldKeyWord.contains("测绘遥感信息工程国家重点实验室")) {
                    newKeyWord = "武汉大学测绘学院";
                } else if (oldKeyWord.contains("外语学院")) {
                    newKeyWord = "武汉大学外国语言文学学院";
                } else if (oldKeyWord.contains("电气工程学院")) {
                    newKeyWord = "武汉大学电气工程学院";
                } else if (oldKeyWord.contains("计科楼")) {
                    newKeyWord = "武汉大学计算机学院";
                } else if (oldKeyWord.contains("人文馆")) {
                    newKeyWord = "武汉大学人文社会科学研究院";
                } else
                    newKeyWord = "武汉大学信息学部";
                break;
            /*
            武汉理工大学：统一使用学校名称
            */
            case 3:
                // For this school and those after it the address is never read, so any value, even
                // null, yields the school's full name.
                newKeyWord = "武汉理工大学";
                break;
            /*
            华中师范大学：统一使用学校名称
            */
            case 4:
                newKeyWord = "华中师范大学";
                break;
            /*
            中南财经政法大学：统一使用学校名称
            */
            case 5:
                newKeyWord = "中南财经政法大学";
                break;
            /*
            中国地质大学：统一使用学校名称
            */
            case 6:
                newKeyWord = "中国地质大学";
                break;
            /*
            华中农业大学：统一使用学校名称
            */
            case 7:
                newKeyWord = "华中农业大学";
                break;
            /*
            武汉科技大学：统一使用学校名称
            */
            case 8:
                newKeyWord = "武汉科技大学";
                break;
            /*
            湖北大学：统一使用学校名称
            */
            case 9:
                newKeyWord = "湖北大学";
                break;
            /*
            中南民族大学：统一使用学校名称
            */
            case 10:
                newKeyWord = "中南民族大学";
                break;
            default:
                // An unrecognised school passes the address through unchanged, so the caller gets
                // back exactly what it passed in, null included.
                newKeyWord = oldKeyWord;
        }
        // newKeyWord is overwritten on each call, so repeated calls on one instance return the
        // same result for the same constructor inputs.
        return newKeyWord;
    }

}
