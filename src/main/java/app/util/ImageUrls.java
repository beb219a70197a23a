/*
 * Builds image addresses by putting a relative path after one fixed host. Most methods then append
 * a "!" suffix that selects a variant: 4v3, 5v3, thumb, normal, origin or icon. Several methods
 * return identical strings. thumbUrl, smallThumbUrl and thumbnailUrl all append !thumb. normalUrl
 * and mediumUrl both append !normal. rawUrl, plainUrl and staticUrl append nothing.
 */
package app.util;

/**
 * 拼装图片地址
 */

public class ImageUrls {

    /**
     * 宽高比 4:3
     */
    public static String url4v3(String path){
        // The path is inserted exactly as given. A leading slash in path gives a double slash
        // after the host, and a null path becomes the text "null".
        return "http://static.imagecdn.example/"+path+"!4v3";
    }

    /**
     * 宽高比 5:3
     */
    public static String url5v3(String path){
        return "http://static.imagecdn.example/"+path+"!5v3";
    }

    public static String thumbUrl(String path){
        return "http://static.imagecdn.example/"+path+"!thumb";
    }
    public static String rawUrl(String path){
        // No suffix is added, so the variant is chosen by whatever the host serves for a bare
        // path.
        return "http://static.imagecdn.example/"+path;
    }


    public static String smallThumbUrl(String path){
        return "http://static.imagecdn.example/"+path+"!thumb";
    }

    public static String plainUrl(String path){
        return "http://static.imagecdn.example/"+path;
    }

    public static String normalUrl(String path){
        return "http://static.imagecdn.example/"+path+"!normal";
    }


    public static String mediumUrl(String path){
        return "http://static.imagecdn.example/"+path+"!normal";
    }

    public static String originUrl(String path){
        return "http://static.imagecdn.example/"+path+"!origin";
    }

    public static String iconUrl(String path){
        return "http://static.imagecdn.example/"+path+"!icon";
    }

    public static String thumbnailUrl(String path){
        return "http://static.imagecdn.example/"+path+"!thumb";
    }

    public static String staticUrl(String path){
        return "http://static.imagecdn.example/"+path;
    }

}
