"""Server stand-in: bill collection. A payment is an entry of the customer's billStatus
ledger; the customer's nextBill and currentMonthBS follow from it. A current payment pays part or all of what
is owed; an advance pays monthlyBill for each of 1-12 months after the bill month and is kept, as one ADVANCED
entry, under the bill month's key."""
from store import add_ledger, bill_key, customers_for, fail, ok, route, view


def whole(text):
    text = (text or '').strip()
    return int(text) if text.isdigit() else None


def pay_bill(req):
    form = req.form
    customer = next((c for c in customers_for(req.user) if c['_id'] == form.get('lineUserID')), None)
    amount, year, month = whole(form.get('amount')), whole(form.get('year')), whole(form.get('month'))
    if customer is None:
        return fail('No such customer')
    if year is None or month is None or month > 11:
        return fail('Wrong bill month', {'month': 'Wrong bill month'})
    code = req.user['type'][0].upper()  # C collector, M manager, F feeder, O operator
    if form.get('billType') == 'advanced':
        # month is the last month paid for, year the bill month's year (AdvanceBillGenerateActivity)
        fee = int(customer['monthlyBill'])
        months = amount // fee if amount and fee and amount % fee == 0 else 0
        if not 1 <= months <= 12:
            return fail('Pay the monthly bill for 1 to 12 months', {'amount': 'Pay the monthly bill for 1 to 12 months'})
        if int(customer['nextBill']) > 0:
            return fail('Collect the due bill first', {'month': 'Collect the due bill first'})
        add_ledger(customer, bill_key(year, (month - months) % 12), amount, code, 0, 'ADVANCED', req.user['_id'])
        customer['currentMonthBS'] = 'ADVANCED'
    else:
        owed = int(customer['nextBill'])
        if amount is None or not 1 <= amount <= owed:
            message = 'Enter an amount of 1 to %d taka' % owed
            return fail(message, {'amount': message})
        customer['nextBill'] = owed - amount
        add_ledger(customer, bill_key(year, month), amount, code, customer['nextBill'], 'BILL', req.user['_id'])
        customer['currentMonthBS'] = 'FULL' if customer['nextBill'] == 0 else 'PARTIAL'
    return ok(view(customer), msg='Bill received: %d taka' % amount, billStatus=view(customer)['billStatus'])


route('POST', 'collectors/payBill', types=('collector',))(pay_bill)
route('POST', 'managers/payBill', types=('feeder', 'manager', 'operator'))(pay_bill)
