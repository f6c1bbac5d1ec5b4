package com.dranonix.capucino.model;

import java.io.Serializable;
import java.util.List;

/**
 * Personal points ranking: the user's own points and place, and the ranking list.
 */
public class IntegralBean implements Serializable {

    private String my_integral;
    private String my_ranking;
    private List<ListBean> list;

    public String getMy_integral() {
        return my_integral;
    }

    public String getMy_ranking() {
        return my_ranking;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {

        private int ranking;
        private String headimg;
        private String realname;
        private String level_name;
        private String jobtitle;
        private String integral;

        public int getRanking() {
            return ranking;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getRealname() {
            return realname;
        }

        public String getIntegral() {
            return integral;
        }

        /**
         * Level name and job title, separated by a space; either may be missing.
         */
        public String getLevelNameAndJobtitle() {
            return UserInfo.levelNameAndJobtitle(level_name, jobtitle);
        }
    }
}
