/*
 * Serializable data holder for one card: id, name, value, point, category, image reference, order,
 * player id and round order. Each field has a plain getter and setter, and all of them are final,
 * so a subclass can add state but cannot change how these fields are read or written. Nothing is
 * checked or computed on the way in or out.
 */
package com.cyveto.games.fiftysix.models;

import java.io.Serializable;

public class FiftySixCard implements Serializable {
    /**
     * A boxed Integer, so setId(null) makes getId return null, and unboxing that result would
     * throw NullPointerException.
     */
    private Integer id = 0;

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getCategory() {
        return category;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final Integer getOrder() {
        return order;
    }

    public final int getPlayerId() {
        return playerId;
    }

    public final Integer getPoint() {
        return point;
    }

    public final int getRoundOrder() {
        return roundOrder;
    }

    public final String getValue() {
        return value;
    }

    public final String getCardsImage() {
        return cardsImage;
    }

    /**
     * Strings start empty and numbers start at zero, so every getter returns non-null until a
     * setter is passed null.
     */
    private String name = "";
    private String value = "";
    private Integer point = 0;
    private String category = "";
    private String cardsImage = "";
    private Integer order = 0;
    private int playerId = 0;
    private int roundOrder = 0;
    private boolean isAlreadySelected;


    public final void setCategory(String category) {
        this.category = category;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setCardsImage(String cardsImage) {
        this.cardsImage = cardsImage;
    }

    public final void setOrder(Integer order) {
        this.order = order;
    }


    public final void setPoint(Integer point) {
        this.point = point;
    }

    public final void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public final void setRoundOrder(int roundOrder) {
        this.roundOrder = roundOrder;
    }
}
