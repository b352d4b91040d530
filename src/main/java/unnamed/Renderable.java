package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 可渲染接口
 * 提供了统一的渲染接口
 */
public interface Renderable {
    //渲染方法
    void paint(Graphics g, int idx);
    
    /**
     * 获取某个索引位置的状态
     * @param index 索引
     * @return 状态值
     */
    int getState(int index);
    
    //绘制焦点
    void paintFocus(Graphics g, int idx);
}
