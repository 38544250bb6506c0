package com.belmenia.model;

public class GetInvoiceList {
    private String id;
    private String invoice_number;
    private String driver_id;
    private String invoice_amount;
    private String invoice_date;
    private String order_count;
    private String cod_deliveryfee;
    private String payto_driver;
    private String status;
    private String created;
    private String modified;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvoice_number() {
        return invoice_number;
    }

    public void setInvoice_number(String invoice_number) {
        this.invoice_number = invoice_number;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getInvoice_amount() {
        return invoice_amount;
    }

    public void setInvoice_amount(String invoice_amount) {
        this.invoice_amount = invoice_amount;
    }

    public String getInvoice_date() {
        return invoice_date;
    }

    public void setInvoice_date(String invoice_date) {
        this.invoice_date = invoice_date;
    }

    public void setOrder_count(String order_count) {
        this.order_count = order_count;
    }

    public void setCod_deliveryfee(String cod_deliveryfee) {
        this.cod_deliveryfee = cod_deliveryfee;
    }

    public void setPayto_driver(String payto_driver) {
        this.payto_driver = payto_driver;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }
}
