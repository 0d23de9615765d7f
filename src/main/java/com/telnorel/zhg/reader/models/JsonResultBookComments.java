/*
 * Models a paged book comment response: JsonStatus supplies the status fields, and Data carries a
 * total, page info and the list of comments. Each CommentsBean mixes types: Id, GoodCount and
 * StarNum are ints that default to 0 when absent, while ReplyCount, CreateTime, BookId, Comment
 * and UserAccount are strings that default to null. The nested classes are Serializable, but the
 * outer response is not, since neither it nor JsonStatus implements the interface.
 */
package com.telnorel.zhg.reader.models;

import java.io.Serializable;
import java.util.List;

public class JsonResultBookComments extends JsonStatus {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Total and PageInfo are text; any numeric use needs parsing by the caller and a null
         * check.
         */
        private String Total;
        private String PageInfo;
        /**
         * Null until it is parsed or set; unlike some sibling responses, there is no empty
         * default.
         */
        private List<CommentsBean> Comments;

        public String getTotal() {
            return Total;
        }

        public void setTotal(String Total) {
            this.Total = Total;
        }

        public String getPageInfo() {
            return PageInfo;
        }

        public void setPageInfo(String PageInfo) {
            this.PageInfo = PageInfo;
        }

        public List<CommentsBean> getComments() {
            return Comments;
        }

        public void setComments(List<CommentsBean> Comments) {
            this.Comments = Comments;
        }

        public static class CommentsBean implements Serializable {
            /**
             * Primitive int, so a missing id reads as 0, which looks the same as a real id of 0.
             */
            private int Id;
            /**
             * ReplyCount is a string while GoodCount is an int, so the two counts need different
             * handling.
             */
            private String ReplyCount;
            private String Comment;
            private int GoodCount;
            private String CreateTime;
            private String BookId;
            /**
             * Defaults to 0 when absent; this class does not enforce any range on it.
             */
            private int StarNum;
            private String UserAccount;

            public int getId() {
                return Id;
            }

            public void setId(int Id) {
                this.Id = Id;
            }

            public String getComment() {
                return Comment;
            }

            public void setComment(String Comment) {
                this.Comment = Comment;
            }

            public int getGoodCount() {
                return GoodCount;
            }

            public void setGoodCount(int GoodCount) {
                this.GoodCount = GoodCount;
            }

            public String getCreateTime() {
                return CreateTime;
            }

            public void setCreateTime(String CreateTime) {
                this.CreateTime = CreateTime;
            }

            public String getBookId() {
                return BookId;
            }

            public void setBookId(String BookId) {
                this.BookId = BookId;
            }

            public int getStarNum() {
                return StarNum;
            }

            public void setStarNum(int StarNum) {
                this.StarNum = StarNum;
            }

            public String getUserAccount() {
                return UserAccount;
            }

            public void setUserAccount(String UserAccount) {
                this.UserAccount = UserAccount;
            }

            public String getReplyCount() {
                return ReplyCount;
            }

            public void setReplyCount(String ReplyCount) {
                this.ReplyCount = ReplyCount;
            }
        }
    }
}
