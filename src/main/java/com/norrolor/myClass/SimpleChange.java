/*
 * Keeps a row of tabs or steps in step. Each call to executeChange recolours every text view and
 * swaps every picture by comparing its index with the chosen one. It then records that index and
 * hands it to the subclass's changeOther for anything else it switches.
 */
package com.norrolor.myClass;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Tab/step selector: executeChange marks one position as selected (text color, picture) and lets
 * the subclass switch the rest in changeOther. Null lists and zero colors are skipped.
 */
public abstract class SimpleChange {

    private Activity activity;
    protected List<TextView> textViewSet;
    private int defaultColor, changeColor;
    private List<ImageView> imageViewSet;
    private List<Integer> defaultPic;
    protected List<Integer> changePic;
    private int currentPosition;

    public SimpleChange(Activity activity, List<TextView> textViewSet, int defaultColor, int changeColor) {
        this(activity, textViewSet, defaultColor, changeColor, null, null, null);
    }

    public SimpleChange(Activity activity, List<TextView> textViewSet, int defaultColor, int changeColor,
                        List<ImageView> imageViewSet, List<Integer> defaultPic, List<Integer> changePic) {
        this.activity = activity;
        this.textViewSet = textViewSet;
        this.defaultColor = defaultColor;
        this.changeColor = changeColor;
        this.imageViewSet = imageViewSet;
        this.defaultPic = defaultPic;
        this.changePic = changePic;
    }

    public abstract void changeOther(int position);

    public void executeChange(int position) {
        // Colors are resource ids passed to getColor, so a 0 id skips the whole text pass. For
        // example, position 1 of three views gives default, change, default.
        if (textViewSet != null && defaultColor != 0 && changeColor != 0) {
            for (int i = 0; i < textViewSet.size(); i++)
                textViewSet.get(i).setTextColor(activity.getResources().getColor(i == position ? changeColor : defaultColor));
        }
        // Pictures are looked up by the image view's own index, so defaultPic and changePic need
        // at least as many entries as imageViewSet. A position outside the list leaves every view
        // on its default.
        if (imageViewSet != null && defaultPic != null && changePic != null) {
            for (int i = 0; i < imageViewSet.size(); i++)
                imageViewSet.get(i).setImageResource(i == position ? changePic.get(i) : defaultPic.get(i));
        }
        // Stored before changeOther runs, so the subclass already sees the new position through
        // getCurrentPosition.
        currentPosition = position;
        changeOther(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
