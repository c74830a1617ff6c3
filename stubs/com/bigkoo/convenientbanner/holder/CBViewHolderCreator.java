package com.bigkoo.convenientbanner.holder;

// Stand-in for convenientbanner's CBViewHolderCreator: makes a Holder for each page.
public interface CBViewHolderCreator<VH extends Holder> {
    VH createHolder();
}
