-- Host database tables (t_tctb_*) that 002_business's SQL names, with just the columns it uses.

-- stamp duty entries of a tax main info (t_tctb_tax_main)
CREATE TABLE t_tctb_yhs_entry (
    FID BIGINT NOT NULL,
    FENTRYID BIGINT NOT NULL PRIMARY KEY,
    FSEQ INT,
    FPERIOD VARCHAR(20),
    FHDRATE DECIMAL(23, 10),
    FTAXRATEID BIGINT,
    FEFFECTIVEDATE TIMESTAMP,
    FEXPIRYDATE TIMESTAMP,
    FISVERIFY CHAR(1) DEFAULT '0'
);

-- tax main info
CREATE TABLE t_tctb_tax_main (
    FID BIGINT NOT NULL PRIMARY KEY,
    FORGID BIGINT
);

-- stamp duty versions of an org, and their entries
CREATE TABLE t_tctb_tax_ver_yhs (
    FID BIGINT NOT NULL PRIMARY KEY,
    FMODIFYDATE TIMESTAMP,
    FORG BIGINT,
    FTAXTYPE VARCHAR(50),
    FMODIFIER BIGINT,
    FVER BIGINT
);

CREATE TABLE t_tctb_tax_ver_yhs_e (
    FID BIGINT NOT NULL,
    FENTRYID BIGINT NOT NULL PRIMARY KEY,
    FSEQ INT,
    FTAXRATEID BIGINT,
    FPERIOD VARCHAR(20),
    FISVERIFY CHAR(1),
    FHDRATE DECIMAL(23, 10),
    FEFFECTIVEDATE TIMESTAMP,
    FEXPIRYDATE TIMESTAMP,
    FENDDATE TIMESTAMP,
    FSTARTDATE TIMESTAMP
);
