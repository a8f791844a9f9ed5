package com.obvora.drdominoes.tool;

/** An emoticon (1..9) shown for a few seconds beside its player. */
public class Emoticon {
    public int iEmoticon = 0;
    public float fTimeLeft = 0;

    public void generate(int i) {
        iEmoticon = i;
        fTimeLeft = 3f;
    }

    public void update(float deltaTime) {
        if (fTimeLeft > 0) fTimeLeft -= deltaTime;
    }
}
