package com.hp.nis.idm.agent.dcmgr;
