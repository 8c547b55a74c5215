package com.live.voice_room.bussness.square.data.bean;

/** A square post, as the feed and the detail screen show it (item type 2 in the feed, 4 in the detail). */
public class Square extends SquareItem {
    private String id;
    private long userId;
    private String nickName;
    private String headImg;
    private boolean isGoddess;
    private int roomStatu;
    private long roomId;
    private long userFollowTag;
    private String type;
    private String content2 = "";
    private String url = "";
    private String ext;
    private long videoTime;
    private String status = "2";
    private long labelId;
    private String labelName;
    private String createTime;
    private String goodNum = "0";
    private int isGood;
    private String commentNum = "0";
    private String seeNum = "0";
    private String incomeNum = "0";
    private String givePersonNum = "0";
    private String headImgs;
    private String money = "0";
    private int isGived;
    private int voice_status = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    /** Whether the author is a certified goddess. */
    public boolean getIsGoddess() {
        return isGoddess;
    }

    public void setIsGoddess(boolean isGoddess) {
        this.isGoddess = isGoddess;
    }

    /** 1 while the author is live in their room [roomId]. */
    public int getRoomStatu() {
        return roomStatu;
    }

    public void setRoomStatu(int roomStatu) {
        this.roomStatu = roomStatu;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /** The room the author is live in, 0 when not live. */
    public long getUserFollowTag() {
        return userFollowTag;
    }

    public void setUserFollowTag(long userFollowTag) {
        this.userFollowTag = userFollowTag;
    }

    /** 1 images, 2 voice, 3 video, 4 text, 5 gift. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The text (for a gift post, the gift as JSON). */
    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    /** Comma separated media URLs (for a video: cover, then video). */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** JSON with the media size or the voice background colour. */
    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /** Length of a voice or video clip in milliseconds. */
    public long getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    /** 1 in review, 2 published. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(String goodNum) {
        this.goodNum = goodNum;
    }

    /** 1 when the user has liked the post. */
    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    /** Plays or views. */
    public String getSeeNum() {
        return seeNum;
    }

    public void setSeeNum(String seeNum) {
        this.seeNum = seeNum;
    }

    /** Diamonds the post was rewarded with. */
    public String getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    /** How many users rewarded the post. */
    public String getGivePersonNum() {
        return givePersonNum;
    }

    public void setGivePersonNum(String givePersonNum) {
        this.givePersonNum = givePersonNum;
    }

    /** Comma separated avatars of the users who rewarded it. */
    public String getHeadImgs() {
        return headImgs;
    }

    public void setHeadImgs(String headImgs) {
        this.headImgs = headImgs;
    }

    /** Diamonds to pay for viewing, "0" for a free post. */
    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /** 1 when the user has paid or claimed, 2 when they must pay to view. */
    public int getIsGived() {
        return isGived;
    }

    public void setIsGived(int isGived) {
        this.isGived = isGived;
    }

    /** State of the voice player of this post (1 stopped, 2 paused, 3 playing). */
    public int getVoice_status() {
        return voice_status;
    }

    public void setVoice_status(int voice_status) {
        this.voice_status = voice_status;
    }

    public Square() {
        setItem_type(2);
    }
}
