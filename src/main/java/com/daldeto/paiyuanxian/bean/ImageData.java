package com.daldeto.paiyuanxian.bean;

import java.io.Serializable;

/**赠品图片
 * 赠品详情只带回这组图片,界面不读其中的字段
 */
public class ImageData implements Serializable {

}
