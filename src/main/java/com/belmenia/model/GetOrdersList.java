package com.belmenia.model;

import java.util.ArrayList;
import java.util.List;

public class GetOrdersList {
    public List<OrderList> orders = new ArrayList<>();
}
